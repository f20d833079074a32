/*
 * Runs the privacy-album upload queue as service kind 2, walking the shared backupList one doc at
 * a time. start stores the ip and calls backupPrivAlbum. Each photo or video upload reports
 * through backupSuccCallback, which updates the totals, advances position and dispatches the next
 * doc. The uploading flag marks an upload in flight so resume does not start a second one. stop
 * also sends a pause request to the peer.
 */
package com.android.opo.connect;

import android.content.Context;

import com.android.opo.GlobalXUtil;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

public class PrivAlbumBackupService extends BaseBackupOrRestoreService {
	private String ip;
	private boolean uploading;
	/**
	 * Both uploaders use isStop as their cancel flag and send their result to backupSuccCallback.
	 */
	private PrivAlbumPhotoBackup photoBackup = new PrivAlbumPhotoBackup() {
		@Override
		protected void callback(boolean success, long length) {
			backupSuccCallback(success, length);
		}

		@Override
		protected boolean isCanceled() {
			return isStop;
		}
	};
	
	private PrivAlbumVideoBackup videoBackup = new PrivAlbumVideoBackup() {
		@Override
		protected boolean isCanceled() {
			return isStop;
		}
		
		@Override
		protected void callBack(boolean success, long length) {
			backupSuccCallback(success, length);
		}
	};
	
	public PrivAlbumBackupService(Context c) {
		super(c, 2);
	}
	
	/**
	 * A failed doc still advances position, so it is skipped rather than retried; memory and count
	 * grow only on success.
	 */
	private void backupSuccCallback(boolean success, long length) {
		uploading = false;
		if (success) {
			memory += length;
			count++;
		}
		position++;
		refreshInfo();
		backupPrivAlbum();
	}
	
	@Override
	public void start(Object... params) {
		super.start(params);
		ip = (String)params[0];
		backupPrivAlbum();
	} 

	@Override
	public void stop() {
		super.stop();
		stopBackup();
	}

	@Override
	public void resume() {
		super.resume();
		isPause = false;
		if (!uploading) {
			backupPrivAlbum();
		}
	}
	
	private void backupPrivAlbum() {
		List<AlbumDoc> backupList = SystemAlbumGlobalData.get().backupList;
		int status = GlobalXUtil.get().getConnectStatus();
		// 如果网络连接出错或者断开连接，则设置为暂停状态，退出
		if (status == 3 || status == 10016) {
			refreshBreakInfo();
			backupList.clear();
			return;
		}
		if (isPause || isStop) {
			return;
		}
		int count = backupList.size();
		// With status 1 no doc is dispatched, and the else branch clears the list and finishes.
		if (position < count &&  status != 1) {
			if (position == 0) {
				refreshInfo();
			}
			AlbumDoc doc = backupList.get(position);
			// Only type 1 goes to the photo uploader and type 3 to the video uploader; any other
			// type sets no uploading flag and triggers no callback.
			if (doc.type == 1) {
				uploading = true;
				photoBackup.backup(context, ip, doc, count, position);
			} else if (doc.type == 3) {
				uploading = true;
				videoBackup.backup(context, ip, doc, count, position, doc.desc);
			}
		} else if(status!=3) {	//异常断开且要备份的总数大于0，则不需要清空。
			backupList.clear();
			finish();
		}
	}
	
	private void stopBackup() {
		// The pause request's outcome is ignored by both listeners.
		final String url = "http://" + ip + "/priv_backup_pause";
		final StopBackOrRestoreRH rh = new StopBackOrRestoreRH(url);
		OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
			@Override
			public void onResponse(RequestHandler response) {}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {}
		});
		GlobalXUtil.get().sendRequest(request);
	}
}
