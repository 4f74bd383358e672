// Stand-in for org.yczbj.ycvideoplayerlib (video player view): the one player that is playing now.
package org.yczbj.ycvideoplayerlib;

public class VideoPlayerManager {
	private static final VideoPlayerManager INSTANCE = new VideoPlayerManager();
	VideoPlayer current;

	public static VideoPlayerManager instance() {
		return INSTANCE;
	}

	public void releaseVideoPlayer() {
		if (current != null) {
			current.release();
			current = null;
		}
	}

	/** Back leaves full screen first: true when the press was used for that. */
	public boolean onBackPressed() {
		return current != null && current.exitFullScreen();
	}
}
