/*
 * Prepares bitmaps for upload and display: it measures a file in KB, saves bitmaps as full-quality
 * JPEG, scales to a target height, and masks images into a circle or a rounded rectangle. Both
 * masking methods first draw the shape with an anti-aliased paint, then switch the paint to SRC_IN
 * and draw the source. Only pixels inside the shape keep the image, and the result is a new
 * ARGB_8888 bitmap with transparent surroundings.
 */
package com.tortavan.etaoke.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理
 */
public final class ImageTools {

	/** 待上传图片的临时目录（以'/'结尾） */
	public static String TEMP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/etaoke/temp/";

	private ImageTools() {
	}

	/** 图片文件大小，单位 KB；文件不存在为 0 */
	public static float getBitmapFilesize(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return 0;
		}
		// Dividing by 1024f keeps the fraction, so a 1536-byte file gives 1.5.
		return file.length() / 1024f;
	}

	/** 存为 JPEG（目录不存在时创建） */
	public static void saveJPGE(Bitmap bitmap, String path) {
		File file = new File(path);
		// getParentFile is null for a bare file name, and then no directory is created.
		if (file.getParentFile() != null) {
			FileUtils.createDirs(file.getParent());
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 100 keeps the most detail at the cost of file size; compress's boolean
			// result is ignored.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			LogUtils.e(e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogUtils.e(e);
				}
			}
		}
	}

	/** 按高度 height 等比缩放 */
	public static Bitmap scalePlatformBitmap(Bitmap bitmap, float height) {
		// Example: a 400-pixel-high bitmap scaled to height 200 gives a scale of 0.5, so the width
		// halves as well. The final true enables filtering.
		float scale = height / bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 取中间的正方形裁成圆形 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Example: for a 300x200 bitmap the side is 200, left is 50 and top is 0, so the middle
		// 200x200 square is kept.
		int side = Math.min(width, height);
		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
		// SRC_IN shows the bitmap only where the circle already left opaque pixels, so the corners
		// stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side), new Rect(0, 0, side, side), paint);
		return output;
	}

	/** 圆角，pixels 为半径 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// pixels serves as both the x and the y radius, so each corner is a circular arc.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
