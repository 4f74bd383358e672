// Stand-in for com.oragee.banners (image banner view): shows one of the given views at a time; with startLoop(true)
// it moves to the next every 3 s while attached. Clicks go to the views' own listeners.
package com.oragee.banners;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends FrameLayout {
	private static final long DELAY = 3000;
	private final List<View> views = new ArrayList<View>();
	private int current;
	private boolean loop;
	private boolean transformAnim;
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			if (!views.isEmpty()) {
				show((current + 1) % views.size());
			}
			postDelayed(this, DELAY);
		}
	};

	public BannerView(Context context) {
		super(context);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewList(List<View> list) {
		removeAllViews();
		views.clear();
		views.addAll(list);
		for (View v : views) {
			addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		show(0);
	}

	private void show(int index) {
		current = index;
		for (int i = 0; i < views.size(); i++) {
			views.get(i).setVisibility(i == index ? VISIBLE : GONE);
		}
	}

	public void startLoop(boolean loop) {
		this.loop = loop;
		removeCallbacks(next);
		if (loop && isAttachedToWindow()) {
			postDelayed(next, DELAY);
		}
	}

	public void setTransformAnim(boolean anim) {
		transformAnim = anim;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startLoop(loop);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(next);
		super.onDetachedFromWindow();
	}
}
