/*
 * Two static helpers: one renders a View into a new ARGB_8888 bitmap and the other writes a bitmap
 * to a file as JPEG.
 */
package com.selrorix.camera.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截图与保存
 */
public class MyUtil {

	/** 把 View 当前的样子画成一张图 */
	public static Bitmap getScreenShot(View v) {
		// Width and height are raised to at least 1 because createBitmap throws on zero, for
		// example before layout.
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bmp));
		return bmp;
	}

	/** 以 JPEG 写入文件 (目录不存在时创建) */
	public static void writeBitmap(String path, Bitmap bmp) throws IOException {
		File f = new File(path);
		if (f.getParentFile() != null)
			f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		try {
			// Quality is 100. The finally block closes the stream even if compress throws, and any
			// IOException goes to the caller.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
	}
}
