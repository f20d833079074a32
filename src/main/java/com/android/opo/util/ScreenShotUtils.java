/*
 * Draws an activity's whole window into a new ARGB_8888 bitmap of the requested size, shifted so
 * only the chosen region lands inside it.
 */
package com.android.opo.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

//截取窗口中一块区域
public class ScreenShotUtils {
	// location为区域在窗口中的左上角，width/height为区域大小
	public static Bitmap getScreenShot(Activity act, String fileName, int[] location, int width, int height) {
		View view = act.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Negating location moves window point (x, y) to bitmap (0, 0); with location {0, 100},
		// the top 100 pixels fall outside the bitmap.
		canvas.translate(-location[0], -location[1]);
		view.draw(canvas);
		return bitmap;
	}
}
