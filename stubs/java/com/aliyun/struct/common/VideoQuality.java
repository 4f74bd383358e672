// Stand-in for the Aliyun short-video recorder: video quality.
package com.aliyun.struct.common;

public enum VideoQuality {
	/**
	 * Only SSD here; the SDK's VideoQuality also has lower levels such as HD and SD.
	 */
	SSD
}
