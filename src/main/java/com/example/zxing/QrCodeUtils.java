/*
 * Turns a string into a QR code bitmap. ZXing's QRCodeWriter builds a bit matrix near the
 * requested size, and each set cell becomes an opaque black pixel and each clear cell an opaque
 * white one.
 */
package com.example.zxing;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a QR code for a string.
 */
public class QrCodeUtils {

	/**
	 * A width x height bitmap of the QR code of str, black on white.
	 */
	public static Bitmap Create2DCode(String str, int width, int height) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// UTF-8 lets non-ASCII text be encoded, and a margin of 1 keeps the blank border one
		// module wide.
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, width, height, hints);
		// The matrix can come back larger than width x height when the code needs more modules
		// than fit, so the bitmap takes the matrix's own size.
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Row-major index: with w = 200, cell (3, 2) lands at 2 * 200 + 3 = 403.
				pixels[y * w + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
