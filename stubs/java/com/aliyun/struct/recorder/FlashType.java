// Stand-in for the Aliyun short-video recorder: flash mode.
package com.aliyun.struct.recorder;

public enum FlashType {
	/**
	 * Only OFF here; the SDK's FlashType also has ON and AUTO.
	 */
	OFF
}
