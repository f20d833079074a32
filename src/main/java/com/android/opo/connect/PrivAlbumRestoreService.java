/*
 * Restores one privacy album from the PC, one document at a time. start takes the PC ip and the
 * album, opens the album's database under its password and stores the album record.
 * restorePrivAlbum then passes the current entry of the shared backupList to photoRestore. Its
 * callback updates memory, count and position and reports progress to the PC, and both the success
 * and the error reply call restorePrivAlbum again. This forms a loop that ends when position
 * reaches the list size, while the pause and stop flags break it and resume enters it again.
 */
package com.android.opo.connect;

import android.content.Context;
import android.database.Cursor;

import com.android.opo.GlobalXUtil;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.privacy.PrivacyAlbum;
import com.android.opo.album.privacy.PrivacyAlbumDataHandler;
import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

/**
 * 手机端隐私相册恢复服务类
 */
public class PrivAlbumRestoreService extends BaseBackupOrRestoreService {
	
	private String ip;
	
	private PrivacyAlbum album;
	
	private PrivacyAlbumDataHandler dbHandler;
	
	public PrivAlbumRestoreService(Context context) {
		super(context,3);//隐私相册恢复为3
	}
	
	@Override
	public void start(Object...objs){
		super.start(objs);
		// objs must hold the ip String first and the PrivacyAlbum second; a shorter array or other
		// types throw here.
		ip = (String) objs[0];
		album = (PrivacyAlbum) objs[1];
		dbHandler = new PrivacyAlbumDataHandler(context, UserMgr.get().uInfo.userId);
		dbHandler.create();
		dbHandler.create(album.password);
		dbHandler.insert(album);
		restorePrivAlbum();
	}
	
	@Override
	public void stop(){
		super.stop();
		stopRestore();
	}
	
	@Override
	public void resume(){
		super.resume();
		// resume clears isPause itself before re-entering the loop at the saved position.
		isPause = false;
		restorePrivAlbum();
	}
	
	/**
	 * 判断是否连接中断,否则开启恢复流程
	 */
	private void restorePrivAlbum(){
		List<AlbumDoc> backupList = SystemAlbumGlobalData.get().backupList;
		int status = GlobalXUtil.get().getConnectStatus();
		// Statuses 3 and 10016 count as a broken connection: the break info is reported and the
		// list is emptied, so nothing more is restored from it.
		if(status == 3 || status == 10016){
			//连接中断
			refreshBreakInfo();
			backupList.clear();
			return;
		}
		if(isPause || isStop){
			return;
		}
		int totalCount = backupList.size();
		// With status 1 the remaining entries are skipped and the else branch ends the restore.
		if(position < totalCount && status != 1){
			if(position == 0){
				refreshInfo();
			}
			AlbumDoc doc = backupList.get(position);
			if(doc.type == 3){
				//视频下载到fileId,视频表记录同一个文件
				doc.topPic.topUrl = doc.detailPic.fileId;
			}
			photoRestore.restore(context, dbHandler, album, doc);
		}else{
			//恢复结束,更新保险箱中图片的数量
			Cursor c = dbHandler.getCursor(album.password);
			album.docNum = c.getCount();
			c.close();
			dbHandler.insert(album);
			dbHandler.close();
			backupList.clear();
			finish();
		}
	}
	
	/**
	 * 恢复一张,完成后回调
	 */
	private PrivAlbumPhotoRestore photoRestore = new PrivAlbumPhotoRestore() {
		
		@Override
		protected boolean isCanceled() {
			return isStop;
		}
		
		@Override
		protected void callback(boolean success, long length) {
			// position advances even when success is false, so a failed document is skipped, not
			// retried.
			memory += length;
			if(success){
				count++;
			}
			position++;
			refreshPcRestoreInfo();
		}
	};
	
	/**
	 * 刷新PC端的恢复进度
	 */
	private void refreshPcRestoreInfo(){
		String pcURL = "http://" + ip + "/refresh_restore_progress";
		int totalCount = SystemAlbumGlobalData.get().backupList.size();
		final RefreshRestoreProgressRH rh = new RefreshRestoreProgressRH(pcURL,totalCount,position,count,1);
		OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

			@Override
			public void onResponse(RequestHandler response) {
				refreshInfo();
				restorePrivAlbum();
			}
		},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				refreshInfo();
				restorePrivAlbum();
			}
		});
		GlobalXUtil.get().sendRequest(request);
	}
	
	/**
	 * 使PC端停止恢复
	 */
	private void stopRestore(){
		String pcURL = "http://" + ip + "/priv_restore_pause";
		final StopBackOrRestoreRH rh = new StopBackOrRestoreRH(pcURL);
		OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

			@Override
			public void onResponse(RequestHandler response) {
			}
		},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		GlobalXUtil.get().sendRequest(request);
	}
}
