// Stand-in for the NetEase NIM demo user-profile screen, built in code: the UIKit layout
// R.layout.dhuser_profile_activity becomes a title (R.id.toolbar), the account's name and a hidden
// "进入小铺" button (R.id.to_cook); any other layout id is set as usual.
package com.netease.nim.demo.contact.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.model.ToolBarOptions;
import com.netease.nim.uikit.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class UserProfileActivity extends Activity {
	protected String account;
	private TextView nameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		if (layoutResID != R.layout.dhuser_profile_activity) {
			super.setContentView(layoutResID);
			return;
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setId(R.id.toolbar);
		root.addView(title);
		nameView = new TextView(this);
		root.addView(nameView);
		Button toCook = new Button(this);
		toCook.setId(R.id.to_cook);
		toCook.setText("进入小铺");
		toCook.setVisibility(View.GONE);
		root.addView(toCook);
		super.setContentView(root);
	}

	public void setToolBar(int toolBarId, ToolBarOptions options) {
		((TextView) findViewById(toolBarId)).setText(options.titleId == R.string.user_profile ? "个人资料" : getString(options.titleId));
	}

	protected void initActionbar() {
	}

	protected void findViews() {
		if (nameView != null)
			nameView.setText(UserInfoHelper.getUserTitleName(account, SessionTypeEnum.P2P));
	}

	protected void registerObserver(boolean register) {
	}
}
