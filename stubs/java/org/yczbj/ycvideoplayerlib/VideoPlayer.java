// Stand-in for org.yczbj.ycvideoplayerlib (video player view): no decoding; the view keeps the URL, settings and
// play / full-screen state, shows its controller, and registers with VideoPlayerManager while playing.
package org.yczbj.ycvideoplayerlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Map;

public class VideoPlayer extends FrameLayout {
	private String url;
	/**
	 * These settings are only stored and never read; the library applies them to its player.
	 */
	private Map<String, String> headers;
	private int playerType;
	private boolean continueFromLastPosition = true;
	private float speed = 1f;
	private int volume = 100;
	private boolean playing;
	private boolean fullScreen;
	private VideoPlayerController controller;

	public VideoPlayer(Context context) {
		super(context);
	}

	public VideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPlayerType(int playerType) {
		this.playerType = playerType;
	}

	public void continueFromLastPosition(boolean b) {
		continueFromLastPosition = b;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setController(VideoPlayerController controller) {
		if (this.controller != null) {
			removeView(this.controller);
		}
		this.controller = controller;
		controller.player = this;
		addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setUp(String url, Map<String, String> headers) {
		this.url = url;
		this.headers = headers;
	}

	public void start() {
		VideoPlayerManager m = VideoPlayerManager.instance();
		if (m.current != this) {
			m.releaseVideoPlayer();
			m.current = this;
		}
		playing = url != null;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public String getUrl() {
		return url;
	}

	public boolean isPlaying() {
		return playing;
	}

	/**
	 * Only sets the flag; unlike the library, the view is not shown full screen.
	 */
	public void enterFullScreen() {
		fullScreen = true;
	}

	/** @return true when it was full screen */
	public boolean exitFullScreen() {
		boolean was = fullScreen;
		fullScreen = false;
		return was;
	}

	void release() {
		playing = false;
		fullScreen = false;
	}
}
