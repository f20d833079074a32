/*
 * Blurs a bitmap by running a box filter along every row and then along every column. doBlur
 * copies the pixels into an array and calls blurPass twice with the two buffers swapped, so the
 * column pass reads the row pass's output. blurPass keeps running channel sums for each line.
 */
package com.android.opo.util;

import android.graphics.Bitmap;

//快速模糊：横竖两遍盒式模糊
public class FastBlur {
	// canReuseInBitmap为true时直接改原图，否则在副本上模糊
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		Bitmap bitmap;
		if (canReuseInBitmap && sentBitmap.isMutable()) {
			bitmap = sentBitmap;
		} else {
			bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		// For rows the step is 1 within a row and w between rows; the column pass swaps len with
		// lines and step with lineStep.
		blurPass(pix, tmp, w, h, radius, 1, w);
		blurPass(tmp, pix, h, w, radius, w, 1);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	// 沿一个方向模糊：len为每行长度，lines为行数，step为行内相邻像素的间隔，lineStep为行间隔
	private static void blurPass(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			long a = 0, r = 0, g = 0, b = 0;
			int count = 0;
			for (int i = -radius; i <= radius; i++) {
				if (i >= 0 && i < len) {
					int p = in[base + i * step];
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					count++;
				}
			}
			// This is a sliding window: with radius 1 and len 4, pixel 0 averages p0 and p1 (count
			// 2), then p2 enters and pixel 1 averages p0 to p2.
			for (int i = 0; i < len; i++) {
				out[base + i * step] = (int) (a / count) << 24 | (int) (r / count) << 16
						| (int) (g / count) << 8 | (int) (b / count);
				int remove = i - radius;
				if (remove >= 0) {
					int p = in[base + remove * step];
					a -= p >>> 24;
					r -= (p >> 16) & 0xff;
					g -= (p >> 8) & 0xff;
					b -= p & 0xff;
					count--;
				}
				int add = i + radius + 1;
				if (add < len) {
					int p = in[base + add * step];
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					count++;
				}
			}
		}
	}
}
