/*
 * Composes the non-null bitmaps into one 600-pixel square on white. The images sit in a centered
 * grid of equal square cells, and each image is center-cropped to a square first. If no bitmap is
 * present, a blank white square is returned.
 */
package framework.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

/**
 * 把多张图片拼成一张九宫格群头像
 */
public class GroupFaceUtil {

	/**
	 * @param type 1: 每格之间不留缝; 2: 每格之间留白缝
	 */
	public static Bitmap createGroupFace(int type, Activity act, Bitmap[] bitmaps) {
		int size = 600;
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawColor(Color.WHITE);
		int n = 0;
		for (Bitmap b : bitmaps)
			if (b != null)
				n++;
		if (n == 0)
			return out;
		// Uses 1 column for one image, 2 for two to four, and 3 beyond that. For example, 5 images
		// with type 2 give 3 columns, 2 rows, a gap of 10, a cell of (600-40)/3=186 and a top of
		// 109.
		int cols = n == 1 ? 1 : (n <= 4 ? 2 : 3);
		int rows = (n + cols - 1) / cols;
		int gap = type == 2 ? size / 60 : 0;
		int cell = (size - gap * (cols + 1)) / cols;
		int top = (size - rows * cell - (rows - 1) * gap) / 2;
		int i = 0;
		for (Bitmap b : bitmaps) {
			if (b == null)
				continue;
			int r = i / cols, c = i % cols;
			// 最后一行不满时居中
			int inRow = Math.min(cols, n - r * cols);
			// In that 5-image case the short last row holds 2 cells, so its left edge is 109
			// instead of the full-row margin of 11.
			int left = (size - inRow * cell - (inRow - 1) * gap) / 2;
			int x = left + c * (cell + gap), y = top + r * (cell + gap);
			int s = Math.min(b.getWidth(), b.getHeight());
			// The largest centered square of b, so non-square images are cropped, not stretched.
			Rect src = new Rect((b.getWidth() - s) / 2, (b.getHeight() - s) / 2, (b.getWidth() + s) / 2, (b.getHeight() + s) / 2);
			canvas.drawBitmap(b, src, new Rect(x, y, x + cell, y + cell), null);
			i++;
		}
		return out;
	}
}
