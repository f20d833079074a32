/*
 * Downloads one privacy-album doc from the peer on a worker thread and records it in the album's
 * local database. restore saves the file under the album's password directory, named by its
 * fileId, and inserts the doc row on success. When cancellation is seen, it rewrites the album's
 * docNum from the stored row count and closes the data handler. The success flag and byte size go
 * back through a Handler to the subclass's callback.
 */
package com.android.opo.connect;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.opo.album.AlbumDoc;
import com.android.opo.album.privacy.PrivacyAlbum;
import com.android.opo.album.privacy.PrivacyAlbumDataHandler;
import com.android.opo.login.UserMgr;
import com.android.opo.net.DownloadFile;
import com.android.opo.util.FileMgr;

import java.io.File;
import java.io.IOException;

public abstract class PrivAlbumPhotoRestore {
	public void restore(final Context context, final PrivacyAlbumDataHandler dbHandler, final PrivacyAlbum album, final AlbumDoc doc) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				String userId = UserMgr.get().uInfo.userId;
				String downURL = doc.detailPic.url;
				String dirPath = FileMgr.getPrivacyAlbumDocDir(context, userId, album.password);
				String filePath = dirPath + File.separator
						+ doc.detailPic.fileId;
				boolean success = false;
				long memory = 0;
				File file = new File(filePath);
				// The download runs only when the target resolves inside the album directory and
				// does not exist yet; otherwise success stays false and memory 0.
				if (isInsideDir(new File(dirPath), file) && !file.exists()) {
					DownloadFile downloader = new DownloadFile(downURL, filePath) {
						@Override
						protected boolean isCancelled() {
							return isCanceled();
						}
					};
					success = downloader.download();
					// url is replaced by fileId before the insert, so the stored row names the
					// local file rather than the download address; the doc is changed even when
					// the download failed.
					doc.detailPic.url = doc.detailPic.fileId;
					if (success) {
						memory = new File(filePath).length();
						dbHandler.insert(album.password,doc);
					}
					
					// On cancel, docNum is taken from the cursor's row count (12 rows give docNum
					// 12), and the handler is closed here.
					if(isCanceled()){
						// 查询出恢复了多少张照片
						Cursor c=dbHandler.getCursor(album.password);
						int docNum=c.getCount();
						c.close();
						
						// 更新保险箱中图片的数量
						album.docNum=docNum;
						dbHandler.insert(album);
						
						dbHandler.close();
					}
				}
				
				Message msg=new Message();
				msg.what = 0;
				Bundle b = new Bundle();
				b.putBoolean("success", success);
				b.putLong("memory", memory);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	protected abstract void callback(boolean success, long memory);
	protected abstract boolean isCanceled();
	
	/**
	 * Canonical paths resolve '..' segments and links. A separator is added to base so a sibling
	 * such as dirX does not match dir. Any IO error gives false.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Bundle bundle=msg.getData();
				boolean success=bundle.getBoolean("success");
				long memory = bundle.getLong("memory");
				callback(success, memory);
				break;
			default:
				break;
			}
			removeMessages(msg.what);
		}
	};
}
