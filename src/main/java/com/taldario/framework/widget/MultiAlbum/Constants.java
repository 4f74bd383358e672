/*
 * Shares one image loader and one set of display options between the album adapters. Loading,
 * empty and failed images all show R.drawable.none. Bitmaps are kept in the memory cache as
 * RGB_565, two bytes per pixel.
 */
package com.taldario.framework.widget.MultiAlbum;

import android.graphics.Bitmap;

import com.calrilix.dahuo.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 多图选择共用的图片加载器和显示参数
 */
public class Constants {
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	public static DisplayImageOptions image_display_options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.none).showImageForEmptyUri(R.drawable.none).showImageOnFail(R.drawable.none)
			.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
}
