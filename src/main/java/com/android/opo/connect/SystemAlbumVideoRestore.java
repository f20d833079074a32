/*
 * Downloads one video from the PC back to the phone on a worker thread, requesting the item's
 * fileId from the PC's /video endpoint. It reports success, the written path, and the old and new
 * ids through handler to callBack, on the thread that created handler. Subclasses supply
 * isCanceled, which the download polls, and callBack.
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
 * 系统相册视频恢复
 */
public abstract class SystemAlbumVideoRestore {
	
	public void restore(final String ip , final AlbumDoc doc){
		new Thread(){
			public void run() {
				super.run();
				String fileId = doc.detailPic.fileId;
				String downURL = "http://" + ip + "/video?fileId=" + fileId;
				String oldFileId = fileId;
				String newFileId = fileId;//此filename即为下载的文件路径
				String filePath = fileId;
				File f = new File(fileId);
				File f1 = f.getParentFile();
				// If the original folder is gone, the video is saved in the download directory as
				// the URL hash plus the old extension, or ".mp4" when the id has no dot. hashCode
				// may be negative, giving names like "-123.mp4". newFileId then records the new
				// path.
				if(!f1.isDirectory()){
					String suffix = ".mp4";
					int l = fileId.lastIndexOf(".");
					if(l != -1)
						suffix = fileId.substring(l,fileId.length());
					filePath = FileMgr.getPictureDownPath() + File.separator + downURL.hashCode() + suffix;
					newFileId = filePath;
				}
				DownloadFile downloadVideo = new DownloadFile(downURL, filePath) {
					
					@Override
					protected boolean isCancelled() {
						return SystemAlbumVideoRestore.this.isCanceled();
					}
				};
				boolean success = downloadVideo.download();
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putBoolean("success", success);
				data.putString("filePath", filePath);
				data.putString("oldFileId", oldFileId);
				data.putString("newFileId", newFileId);
				msg.setData(data);
				// The message keeps the default what of 0, the only case handler acts on.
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
