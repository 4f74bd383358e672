// Stand-in for org.yczbj.ycvideoplayerlib (video player view): the controller overlay, built in code. Its top bar
// has back, title, iv_download, iv_audio and share; the bottom bar has full_screen. Those four get the app's ids
// of the same names (looked up by name in the context's package), so findViewById(R.id.x) finds them.
package org.yczbj.ycvideoplayerlib;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.yczbj.ycvideoplayerlib.listener.OnVideoBackListener;
import org.yczbj.ycvideoplayerlib.listener.OnVideoControlListener;

public class VideoPlayerController extends FrameLayout {
	private static final int SHARE = 1007;
	VideoPlayer player;
	private final LinearLayout top;
	private final TextView title;
	private OnVideoBackListener backListener;
	private OnVideoControlListener controlListener;

	public VideoPlayerController(Context context) {
		super(context);
		top = new LinearLayout(context);
		top.setBackgroundColor(0x80000000);
		top.setGravity(Gravity.CENTER_VERTICAL);
		addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
		button(top, null, "<").setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (backListener != null) backListener.onBackClick();
			}
		});
		title = new TextView(context);
		title.setTextColor(Color.WHITE);
		top.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		button(top, "iv_download", "下载");
		button(top, "iv_audio", "音频");
		button(top, "share", "分享").setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (controlListener != null) controlListener.onVideoControlClick(SHARE);
			}
		});
		LinearLayout bottom = new LinearLayout(context);
		bottom.setGravity(Gravity.END);
		addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		button(bottom, "full_screen", "全屏").setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player != null) player.enterFullScreen();
			}
		});
	}

	private View button(LinearLayout bar, String idName, String text) {
		TextView b = new TextView(getContext());
		b.setText(text);
		b.setTextColor(Color.WHITE);
		b.setPadding(16, 8, 16, 8);
		if (idName != null) {
			int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
			b.setId(id != 0 ? id : View.generateViewId());
		}
		bar.addView(b);
		return b;
	}

	public void setTopVisibility(boolean visible) {
		top.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setOnVideoBackListener(OnVideoBackListener l) {
		backListener = l;
	}

	public void setOnVideoControlListener(OnVideoControlListener l) {
		controlListener = l;
	}
}
