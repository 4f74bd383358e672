// Stand-in for umeng share: an image to share, by URL or path.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	public final String url;

	/**
	 * The context is ignored and only a URL or path string is kept, while umeng's UMImage also
	 * takes files, bitmaps and resource ids.
	 */
	public UMImage(Context context, String url) {
		this.url = url;
	}
}
