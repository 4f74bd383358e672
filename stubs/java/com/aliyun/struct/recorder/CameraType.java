// Stand-in for the Aliyun short-video recorder: which camera records.
package com.aliyun.struct.recorder;

public enum CameraType {
	/**
	 * Only BACK here; the SDK's CameraType also has FRONT.
	 */
	BACK
}
