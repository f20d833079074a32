/*
 * Loads the native OpenCV library on first use and exposes one native call.
 */
package com.android.opo;

public class OpenCVHelper {
	static{
		System.loadLibrary("OpenCV");
	}
	
	public static native String getFromPc(String params[], double saliency, double blur);

}
