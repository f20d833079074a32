/*
 * Extracts a thumbnail from the video at path and saves it to cachePath on a background thread
 * using OPOTools. It returns false without saving when the video file doesn't exist, and true
 * otherwise; the execute arguments are ignored.
 */
package com.android.opo.album.system;

import android.content.Context;
import android.os.AsyncTask;

import com.android.opo.util.OPOTools;

import java.io.File;

public class MakeVideoThubnailTask extends AsyncTask<String, Integer, Boolean> {

	private Context context;
	private String cachePath;
	private String path;

	public MakeVideoThubnailTask(Context context, String path, String cachePath) {
		this.context = context;
		this.cachePath = cachePath;
		this.path = path;
	}

	@Override
	protected Boolean doInBackground(String... params) {

		boolean result;
		File f = new File(path);
		if (!f.exists()) {
			result = false;
		} else {
			OPOTools.saveBitmap(context, OPOTools.getVideoThumbnail(path), cachePath);
			result = true;
		}

		return result;

	}
}
