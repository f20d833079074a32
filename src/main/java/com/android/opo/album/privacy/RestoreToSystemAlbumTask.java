/*
 * Copies the file at srcPath to destPath on a background thread; the AlbumDoc arguments are
 * ignored and the task always returns true.
 */
package com.android.opo.album.privacy;

import android.os.AsyncTask;

import com.android.opo.album.AlbumDoc;
import com.android.opo.util.FileMgr;

public class RestoreToSystemAlbumTask extends AsyncTask<AlbumDoc, Integer, Boolean> {

	String srcPath,destPath;
	
	public RestoreToSystemAlbumTask(String srcPath, String destPath) {
		this.srcPath = srcPath;
		this.destPath = destPath;
	}

	@Override
	protected Boolean doInBackground(AlbumDoc... params) {
		FileMgr.copyFile(srcPath, destPath);
		return true;
	}
}
