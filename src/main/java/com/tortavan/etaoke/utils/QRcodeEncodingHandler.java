/*
 * Renders text as a square QR code bitmap. ZXing encodes the content into a bit matrix at the
 * requested size, and each set module becomes an opaque black pixel while each clear one becomes
 * opaque white.
 */
package com.tortavan.etaoke.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public final class QRcodeEncodingHandler {

	private static final int BLACK = 0xff000000;
	private static final int WHITE = 0xffffffff;

	private QRcodeEncodingHandler() {
	}

	/**
	 * @param content 二维码内容
	 * @param widthAndHeight 边长（像素）
	 */
	public static Bitmap createQRCode(String content, int widthAndHeight) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// The UTF-8 hint lets Chinese text encode correctly instead of using ZXing's ISO-8859-1
		// default.
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE,
				widthAndHeight, widthAndHeight, hints);
		// The size is read back from the matrix instead of being assumed, because ZXing can return
		// a matrix larger than requested when the code needs more room.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major layout: pixel (x, y) goes to index y * width + x, which matches
				// setPixels with a stride of width.
				pixels[y * width + x] = matrix.get(x, y) ? BLACK : WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
