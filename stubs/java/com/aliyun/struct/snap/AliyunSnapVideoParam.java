// Stand-in for the Aliyun short-video recorder: recording settings (durations in ms).
package com.aliyun.struct.snap;

import com.aliyun.struct.common.VideoQuality;
import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.FlashType;

public class AliyunSnapVideoParam {
	public int resolutionMode, ratioMode, maxDuration, minDuration, sortMode;
	public CameraType cameraType;
	public FlashType flashType;
	public VideoQuality videoQuality;
	public boolean needClip;

	public static class Builder {
		private final AliyunSnapVideoParam p = new AliyunSnapVideoParam();

		public Builder setResulutionMode(int mode) {
			p.resolutionMode = mode;
			return this;
		}

		public Builder setRatioMode(int mode) {
			p.ratioMode = mode;
			return this;
		}

		public Builder setCameraType(CameraType type) {
			p.cameraType = type;
			return this;
		}

		public Builder setFlashType(FlashType type) {
			p.flashType = type;
			return this;
		}

		public Builder setMaxDuration(int ms) {
			p.maxDuration = ms;
			return this;
		}

		public Builder setMinDuration(int ms) {
			p.minDuration = ms;
			return this;
		}

		public Builder setVideQuality(VideoQuality quality) {
			p.videoQuality = quality;
			return this;
		}

		public Builder setSortMode(int mode) {
			p.sortMode = mode;
			return this;
		}

		public Builder setNeedClip(boolean needClip) {
			p.needClip = needClip;
			return this;
		}

		public AliyunSnapVideoParam build() {
			return p;
		}
	}
}
