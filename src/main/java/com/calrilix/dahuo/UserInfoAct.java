/*
 * Shows the stored avatar and nickname and uses CameraActivity's takePicture flow, which reports
 * back through the three overridden callbacks. After an upload, the returned image path is saved
 * on the server through saveUserPic. Only a reply with status 1 updates the user_pic preference
 * that onCreate reads next time.
 */
package com.calrilix.dahuo;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.callback.AjaxStatus;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;

import java.util.HashMap;

/**
 * Buyer profile: avatar (picked and uploaded through CameraActivity) and nickname
 * (UserNickNameActivity).
 */
@ContentView(R.layout.act_user_info)
public class UserInfoAct extends CameraActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isNeedCut = true;
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "个人资料");
		aq.id(R.id.pic).imageRound(DdUtil.getUserPic(mthis), R.drawable.none_user);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The nickname screen writes the new name to the prefs, so it is read again on return.
		aq.id(R.id.nickname).text(DdUtil.getUserName(mthis));
	}

	@OnClick(R.id.rl_pic)
	public void rl_picClick(View v) {
		takePicture();
	}

	@OnClick(R.id.rl_nickname)
	public void rl_nicknameClick(View v) {
		DdUtil.toIntent(mthis, UserNickNameActivity.class);
	}

	@Override
	public void selPicCallback() {
		// Shows the picked image at once from bmp, before the upload result is known.
		aq.id(R.id.pic).getImageView().setImageURI(bmp);
	}

	@Override
	public void submitFinishCallback(String pbrs) {
		try {
			JSONObject jo = JSON.parseObject(pbrs);
			// A reply without infoMap, or with img equal to -1, keeps the local preview and saves
			// nothing.
			if (jo.get("infoMap") == null) {
				return;
			}
			String img = ((JSONObject) jo.get("infoMap")).getString("img");
			if ("-1".equals(img)) {
				return;
			}
			// The full URL is the base URL plus img. The same string is displayed, sent as pic and
			// stored in prefs.
			final String pic = DdUtil.getImgBaseUrl(mthis) + img;
			aq.id(R.id.pic).imageRound(pic, R.drawable.none_user);
			// pic is appended without URL encoding, so its characters go into the query unchanged.
			DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.saveUserPic) + "?uid=" + DdUtil.getUserId(mthis) + "&pic=" + pic,
					DdUtil.LoadingType.NOLOADING, new OnCallBack() {
						@Override
						public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
							HashMap<String, Object> imap = DdUtil.getInfoMap(j);
							if (DdUtil.getInt(imap.get("status")) == 1) {
								DdUtil.writePreferences(mthis, "user_pic", pic);
							} else {
								DdUtil.showTip(mthis, DdUtil.getStr(imap.get("message")));
							}
						}

						@Override
						public void onGetBinError(String msg) {
						}

						@Override
						public void onGet(int percent) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void submitFailCallback() {
		// A failed upload resets the avatar view to the placeholder, not to the previous picture.
		aq.id(R.id.pic).image(R.drawable.none_user);
	}
}
