/*
 * Reads the current screen width or height in pixels from the resource display metrics of the
 * given context. Both methods are static and stateless, so they can be called in any order.
 */
package com.example.zxing.camera;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {

	//获取屏幕的宽度
	public static int getScreenWidth(Context context) {
		DisplayMetrics mDisplayMetrics = context.getResources().getDisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return mDisplayMetrics.widthPixels;
	}
	//获取屏幕高度
	public static int getScreenHeight(Context context) {
		DisplayMetrics mDisplayMetrics = context.getResources().getDisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return mDisplayMetrics.heightPixels;
	}
}
