// Stand-in for org.yczbj.ycvideoplayerlib (video player view): the controller's back button.
package org.yczbj.ycvideoplayerlib.listener;

public interface OnVideoBackListener {
	void onBackClick();
}
