// Stand-in for umeng share (a share service). No network and no other apps: open() shows the share board
// as a dialog built in code (one button per platform of the display list, then the added buttons, each with
// its label and icon named by string resource and drawable names of the app); a tap
// goes to the board listener, or without one shares to that platform. share() finishes at once: to
// WeChat (WEIXIN, WEIXIN_CIRCLE) it also starts the app's <package>.wxapi.WXEntryActivity with WeChat's
// "ok" response (IWXAPI.EXTRA_ERRCODE = 0), as WeChat would; then it calls the listener's onResult, or
// onError when no platform or nothing to share was given.
package com.umeng.socialize;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
	private final Activity activity;
	private SHARE_MEDIA platform;
	private UMShareListener listener;
	private ShareBoardlistener boardListener;
	private SHARE_MEDIA[] displayList = {};
	private final List<SnsPlatform> buttons = new ArrayList<SnsPlatform>();
	private String title, text, targetUrl;
	private UMImage media;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		this.media = media;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		displayList = list;
		return this;
	}

	/** showWord may name a string resource of the app, icon a drawable of it. */
	public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
		int id = activity.getResources().getIdentifier(showWord, "string", activity.getPackageName());
		SnsPlatform p = new SnsPlatform(keyword, id != 0 ? activity.getString(id) : showWord);
		p.mIcon = icon;
		buttons.add(p);
		return this;
	}

	public ShareAction setShareboardclickCallback(ShareBoardlistener boardListener) {
		this.boardListener = boardListener;
		return this;
	}

	/**
	 * Here share finishes at once, never calls onCancel and reaches no platform. The real
	 * ShareAction hands the content to the platform's app or page, and the listener hears the
	 * outcome only after that returns.
	 */
	public void share() {
		if (platform == null || media == null && text == null && title == null && targetUrl == null) {
			if (listener != null)
				listener.onError(platform, new IllegalStateException(platform == null ? "没有分享平台" : "没有分享内容"));
			return;
		}
		if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE)
			activity.startActivity(new Intent().setClassName(activity, activity.getPackageName() + ".wxapi.WXEntryActivity")
					.putExtra(IWXAPI.EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK));
		if (listener != null)
			listener.onResult(platform);
	}

	public void open() {
		open(new ShareBoardConfig());
	}

	public void open(ShareBoardConfig config) {
		Dialog board = new Dialog(activity);
		LinearLayout box = new LinearLayout(activity);
		box.setOrientation(LinearLayout.VERTICAL);
		TextView head = new TextView(activity);
		head.setText(config.titleText);
		box.addView(head);
		for (SHARE_MEDIA m : displayList)
			addBoardButton(board, box, new SnsPlatform(m.toString(), m.getLabel()), m);
		for (SnsPlatform p : buttons)
			addBoardButton(board, box, p, null);
		board.setContentView(box);
		board.show();
	}

	private void addBoardButton(final Dialog board, LinearLayout box, final SnsPlatform p, final SHARE_MEDIA m) {
		Button b = new Button(activity);
		b.setText(p.mShowWord);
		if (p.mIcon != null)
			b.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getIdentifier(p.mIcon, "drawable", activity.getPackageName()), 0, 0, 0);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				board.dismiss();
				if (boardListener != null)
					boardListener.onclick(p, m);
				else if (m != null) {
					platform = m;
					share();
				}
			}
		});
		box.addView(b);
	}
}
