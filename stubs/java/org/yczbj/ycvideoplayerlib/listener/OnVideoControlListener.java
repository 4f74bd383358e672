// Stand-in for org.yczbj.ycvideoplayerlib (video player view): the controller's top-bar buttons (1007 = share).
package org.yczbj.ycvideoplayerlib.listener;

public interface OnVideoControlListener {
	void onVideoControlClick(int type);
}
