/*
 * Guide screen that RedMakeListAct opens when a cook's list loads empty. Its button offers the
 * same two-choice dialog as the list screen.
 */
package com.calrilix.dahuo;

import android.os.Bundle;
import android.view.View;

import com.taldario.act.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.IChoiceCallBack;

@ContentView(R.layout.redmake_guide)
public class RedMake_guideAct extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "制作红包");
	}

	@OnClick(R.id.btn_ok)
	public void btn_okClick(View v) {
		String strs[] = new String[] { "制作商品红包", "给指定的客人送红包" };
		DdUtil.showChoiceDialog(mthis, strs, new IChoiceCallBack() {
			@Override
			public void OnCallBack(int which) {

				switch (which) {
				case 0:
					DdUtil.toIntent(mthis, RedMakeAct.class);
					// Finishes after opening the maker, so going back from the maker skips this
					// guide.
					finish();
					break;
				case 1:
					DdUtil.toIntent(mthis, RedMakeAct_p.class);
					finish();
					break;
				}
			}
		});
	}

}
