/*
 * Uploads one privacy-album photo to a peer on a worker thread and reports the outcome back
 * through a Handler. backup builds a JSON description of the doc, with its album password,
 * position and total, and posts it along with the file from the album directory. The Handler,
 * created with the instance, then calls the subclass's callback with the success flag and the file
 * size. The uploader polls isCanceled so it can stop early.
 */
package com.android.opo.connect;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.opo.album.AlbumDoc;
import com.android.opo.login.UserMgr;
import com.android.opo.net.UploadFile;
import com.android.opo.util.FileMgr;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PrivAlbumPhotoBackup {
	public void backup(final Context context, final String ip, final AlbumDoc doc, final int totalCount, final int position) {
		final String url = "http://" + ip + "/priv_upload";
		new Thread(){
			public void run() {
				super.run();
				boolean isSuccess=false;
				long length=0;
				try {
					String password=doc.desc;
					String userId=UserMgr.get().uInfo.userId;
					// desc holds the album password, which picks the per-password directory;
					// detailPic.url is the local file name.
					String fileName = FileMgr.getPrivacyAlbumDocDir(context, userId, password) + File.separator + doc.detailPic.url;
					Map<String, String> requestParams = new HashMap<String, String>();
					JSONObject docJSON = new JSONObject();
					docJSON.put("fileId", doc.detailPic.url);
					docJSON.put("width", doc.width);
					docJSON.put("height", doc.height);
					docJSON.put("time", doc.time);
					docJSON.put("picTime", doc.picTime);
					docJSON.put("degree", doc.degree);
					docJSON.put("lat", doc.address.lat);
					docJSON.put("lng", doc.address.lng);
					docJSON.put("password", password);
					// position and totalCount let the peer follow progress; for example, the first
					// of 5 docs sends position 0 and totalCount 5.
					docJSON.put("position", position);
					docJSON.put("totalCount", totalCount);
					String strDoc = docJSON.toString();
					requestParams.put("doc", strDoc);
					UploadFile uploader = new UploadFile(fileName, url, requestParams) {
						@Override
						protected boolean isCancelled() {
							return isCanceled();
						}
					};
					
					isSuccess=uploader.upload("image");
					// The length is read even when the upload fails, so callers must check success
					// before counting it, as PrivAlbumBackupService does.
					length=new File(fileName).length();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Message msg=new Message();
				msg.what=0;
				Bundle bundle=new Bundle();
				bundle.putBoolean("success", isSuccess);
				bundle.putLong("length", length);
				msg.setData(bundle);
				handler.sendMessage(msg);
			};
		}.start();
	}
	
	protected abstract void callback(boolean success, long length);
	protected abstract boolean isCanceled();
	
	/**
	 * This Handler is built with the instance, so handleMessage runs on the looper of the thread
	 * that created it, not on the upload thread.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Bundle bundle=msg.getData();
				boolean success=bundle.getBoolean("success");
				long length=bundle.getLong("length");
				callback(success, length);
				break;
			default:
				break;
			}
			removeMessages(msg.what);
		}
	};
}
