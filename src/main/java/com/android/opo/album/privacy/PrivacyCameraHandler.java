/*
 * Background step after a camera capture that stores the photo in the private album folder. The
 * constructor resolves the capture file and a save folder that depends on both user id and
 * password. doInBackground decodes the capture scaled to the screen width, rotates it by its
 * recorded orientation, and writes it under a name taken from the capture time in seconds. It also
 * fills the protected AlbumDoc image with that time and the final size for subclasses.
 */
package com.android.opo.album.privacy;

import android.graphics.Bitmap;

import com.android.opo.BaseActivity;
import com.android.opo.album.AlbumDoc;
import com.android.opo.camera.AfterCaputreHandler;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;

import java.io.File;

public abstract class PrivacyCameraHandler extends AfterCaputreHandler{

	private String filePath;//源文件路径
	private String savePath;//保存路径
	protected AlbumDoc image;
	
	public PrivacyCameraHandler(BaseActivity act, String userId, String password) {
		super(act);
		filePath = FileMgr.getCaputurePicFile(act);
		savePath = FileMgr.getPrivacyAlbumDocDir(act, userId,password);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		image = new AlbumDoc();
		// Seconds since the epoch, used for both time stamps and the file name.
		image.time = (int)(System.currentTimeMillis()/1000);
		image.picTime = image.time;
		
		int degree = OPOTools.readPictureDegree(filePath);
		Bitmap bitmap = OPOTools.decodeSampledBitmapFromResource(filePath, AppInfoMgr.get().screenWidth, 0);
		// Only positive degrees are rotated, and width and height are read afterwards, so a shot
		// rotated by 90 degrees records its upright size.
		if(degree>0){
			bitmap = OPOTools.rotateBitmap(bitmap, degree);
		}
		
		image.width = bitmap.getWidth();
		image.height = bitmap.getHeight();
		
		String path = savePath+ File.separator+ image.time;
		image.detailPic.url = String.valueOf(image.time);
		
		FileMgr.writeFile(path, OPOTools.Bitmap2Bytes(bitmap,100));
		// The bitmap is recycled only after it has been encoded and written.
		bitmap.recycle();
		return true;
	}

}
