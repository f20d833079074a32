/*
 * Downloads one album photo back to the phone on a worker thread, then reports the result to
 * callBack on the thread that created handler. restore picks a target path and runs a cancellable
 * DownloadFile. It then posts a Bundle holding success, the path written, and the old and new file
 * ids, which handler unpacks. Subclasses supply isCanceled, which the download polls, and
 * callBack.
 */
package com.android.opo.connect;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.opo.album.AlbumDoc;
import com.android.opo.net.DownloadFile;
import com.android.opo.util.FileMgr;

import java.io.File;

/**
 * 系统相册图片恢复功能
 */
public abstract class SystemAlbumPhotoRestore {
	
	public void restore(final AlbumDoc doc){
		new Thread(){
			public void run() {
				super.run();
				String downURL = doc.detailPic.url;
				String oldFileId = doc.detailPic.fileId;
				String newFileId = oldFileId;//此filename即为下载的文件路径
				String filePath = oldFileId;
				File f = new File(oldFileId);
				File f1 = f.getParentFile();
				// When the original folder no longer exists, the photo is saved in the download
				// directory instead, named by the URL hash plus the old extension. For example,
				// "b.png" keeps ".png", and an id with no dot gets ".jpg". newFileId then differs
				// from oldFileId.
				if(!f1.isDirectory()){
					String suffix = ".jpg";
					int l = oldFileId.lastIndexOf(".");
					if(l != -1)
						suffix = oldFileId.substring(l,oldFileId.length());
					filePath = FileMgr.getPictureDownPath() + File.separator + downURL.hashCode() + suffix;
					newFileId = filePath;
				}
				DownloadFile downloadFile = new DownloadFile(downURL, filePath) {
					
					@Override
					protected boolean isCancelled() {
						return SystemAlbumPhotoRestore.this.isCanceled();
					}
				};
				boolean success = downloadFile.download();
				// A new Message has what 0, which is the case handler dispatches.
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putBoolean("success", success);
				data.putString("filePath", filePath);
				data.putString("oldFileId", oldFileId);
				data.putString("newFileId", newFileId);
				msg.setData(data);
				handler.sendMessage(msg);
			};
		}.start();
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Bundle data = msg.getData();
				boolean success = data.getBoolean("success");
				String filePath = data.getString("filePath");
				String oldFileId = data.getString("oldFileId");
				String newFileId = data.getString("newFileId");
				callBack(success,filePath,oldFileId,newFileId);
				break;
			default:
				break;
			}
		};
	};
	
	protected abstract boolean isCanceled();
	
	protected abstract void callBack(boolean success,String filePath,String oldFileId,String newFileId);
}
