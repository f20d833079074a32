/*
 * Restores system album items from the PC to the phone, one item at a time, walking the shared
 * backupList by position. restoreSystemAlbum checks the connection, then finishes, skips an item
 * whose file already exists, or hands the item to the photo or video restorer. Each finished item
 * advances position and reports progress to the PC. The reply or error of that report calls
 * restoreSystemAlbum again, so the chain runs until the list ends, the connection breaks, or the
 * service is paused or stopped.
 */
package com.android.opo.connect;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.android.opo.GlobalXUtil;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.List;

/**
 * 手机端系统相册恢复服务类
 */
public class SystemAlbumRestoreService extends BaseBackupOrRestoreService {
	
	private String ip;
	
	public SystemAlbumRestoreService(Context context) {
		super(context,1);//系统相册的为1
	}
	
	@Override
	public void start(Object...objs){
		super.start(objs);
		// The first argument must be the PC address String, which prefixes every request URL.
		ip = (String) objs[0];
		isPause = false;
		memory = 0;
		restoreSystemAlbum();
	}
	
	@Override
	public void stop(){
		super.stop();
		stopRestore();
	}
	
	@Override
	public void resume(){
		super.resume();
		isPause = false;
		// Continues from the current position, because position is not reset here.
		restoreSystemAlbum();
	}
	
	/**
	 * 判断是否连接中断,否则开启恢复流程
	 */
	private void restoreSystemAlbum(){
		List<AlbumDoc> backupList = SystemAlbumGlobalData.get().backupList;
		int error = GlobalXUtil.get().getConnectStatus();
		// These two status codes empty the list without calling finish; a later resume with a
		// recovered status then sees totalCount 0 and finishes.
		if(error == 3 || error == 10016){
			//连接中断
			refreshBreakInfo();
			//清除缓存中的数据
			backupList.clear();
		}else{
			// While paused or stopped nothing starts, so the chain halts until resume or start
			// calls in again.
			if(!isPause && !isStop){
				int totalCount = backupList.size();
				if(position >= totalCount || error == 1){
					//恢复结束
					//清除缓存中的数据
					backupList.clear();
					finish();
				}else{
					AlbumDoc doc = backupList.get(position);
					String fileId = doc.detailPic.fileId;
					File f = new File(fileId);
					// An item already at its original path is skipped: it advances position but
					// not count.
					if(f.exists()){
						//文件已在此目录下,无需恢复
						position++;
						refreshPcRestoreInfo();
					}else{
						//文件恢复到手机
						int type = doc.type;
						// Type 1 goes to the photo restorer and type 3 to the video restorer; both
						// report back through restoreSucCallback.
						if(type == 1){
							photoRestore.restore(doc);
						}else if(type == 3){
							videoRestore.restore(ip, doc);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 照片恢复,完成后回调
	 */
	private SystemAlbumPhotoRestore photoRestore = new SystemAlbumPhotoRestore() {
		
		@Override
		protected boolean isCanceled() {
			// Polled during the download, so stop aborts the transfer in progress.
			return isStop;
		}
		
		@Override
		protected void callBack(boolean success,String filePath,String oldFileId,String newFileId) {
			restoreSucCallback(success,filePath,oldFileId,newFileId);
		}
	};
	
	/**
	 * 视频恢复,完成后回调
	 */
	private SystemAlbumVideoRestore videoRestore = new SystemAlbumVideoRestore() {
		
		@Override
		protected boolean isCanceled() {
			return isStop;
		}
		
		@Override
		protected void callBack(boolean success,String filePath,String oldFileId,String newFileId) {
			restoreSucCallback(success,filePath,oldFileId,newFileId);
		}
	};
	
	/**
	 * Runs on the restorer's handler thread after each download. On success the file is scanned so
	 * the gallery sees it, and the shared data switches to newFileId; the PC index is updated only
	 * when the path changed. Count and position advance whether or not the download succeeded.
	 */
	private void restoreSucCallback(boolean success,String filePath,String oldFileId,String newFileId){
		//更新系统相册
		if(success){
			MediaScannerConnection.scanFile(context, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
				
				@Override
				public void onScanCompleted(String path, Uri uri) {
				}
			});
			SystemAlbumGlobalData.get().updateBackupPath(oldFileId,newFileId);
			if(!newFileId.equals(oldFileId)){
				//更新索引文件内容
				refreshFileId(oldFileId,newFileId);
			}
		}
		count++;
		position++;
		refreshPcRestoreInfo();
	}
	
	/**
	 * 刷新PC端的恢复进度
	 */
	private void refreshPcRestoreInfo(){
		String pcURL = "http://" + ip + "/refresh_restore_progress";
		//总备份量
		List<AlbumDoc> backupList = SystemAlbumGlobalData.get().backupList;
		int totalCount = backupList.size();
		final RefreshRestoreProgressRH rh = new RefreshRestoreProgressRH(pcURL,totalCount,position,count,0);
		OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

			@Override
			public void onResponse(RequestHandler response) {
				boolean success = rh.success;
				String failReason = rh.failReason;
				// Both outcomes move on to the next item, so a failed progress report does not
				// stall the restore.
				refreshInfo();
				restoreSystemAlbum();
			}
		},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				refreshInfo();
				restoreSystemAlbum();
			}
		});
		GlobalXUtil.get().sendRequest(request);
	}
	
	/**
	 * 更新pc端的索引文件
	 */
	private void refreshFileId(String oldFileId,String newFileId){
		String pcURL = "http://" + ip + "/update_sys_doc_fileId";
		final SystemAlbumRefreshFileIdRH rh = new SystemAlbumRefreshFileIdRH(pcURL,oldFileId,newFileId);
		OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

			@Override
			public void onResponse(RequestHandler response) {
				boolean success = rh.success;
				String failReason = rh.failReason;
			}
		},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		GlobalXUtil.get().sendRequest(request);
	}
	
	/**
	 * 使PC端停止恢复
	 */
	private void stopRestore(){
		String pcURL = "http://" + ip + "/sys_restore_pause";
		final StopBackOrRestoreRH rh = new StopBackOrRestoreRH(pcURL);
		OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

			@Override
			public void onResponse(RequestHandler response) {
				boolean success = rh.success;
			}
		},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		GlobalXUtil.get().sendRequest(request);
	}
}
