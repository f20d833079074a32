/*
 * Holds the shared counters and broadcast helpers for a backup or restore run. Subclasses call
 * start to reset the state, then advance position, count and memory and report through three
 * broadcast actions that carry the type. The total count is the size of
 * SystemAlbumGlobalData.backupList; stop clears that list before broadcasting, so that refresh
 * reports a total of 0 at position 0. pause only sets a flag, and resume does nothing here.
 */
package com.android.opo.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.android.opo.album.AlbumDoc;
import com.android.opo.album.system.SystemAlbumGlobalData;

import java.util.List;

public abstract class BaseBackupOrRestoreService {
	protected Handler handler;
	protected	Context context ;
	protected int count;//计数下标
	protected boolean isPause = false;//暂停
	protected int type = 0;//0表示备份,1表示还原
	protected boolean isStop = false;
	protected long memory;//照片占用内存的大小
	protected int position;//照片开始备份或者还原的位置
	
	public BaseBackupOrRestoreService(Context context,int type){
		this.context = context;
		this.type = type;
		// new Handler() binds to the looper of the thread that runs the constructor.
		handler = new Handler();
	}
	
	/**
	 * 
	 * @Title start
	 * @Description 开始备份或者还原，重置计数和状态。
	 * @param objects
	 *            :子类使用的参数
	 */
	public void start(Object... objects) {
		memory = 0;
		isPause = false;
		count = 0;
		isStop = false;
		position = 0;
	}
	
	/**
	 * 
	 * @Title stop
	 * @Description 停止备份或者恢复操作。
	 */
	public void stop() {
		List<AlbumDoc> backupList = SystemAlbumGlobalData.get().backupList;
		backupList.clear();
		
		position = 0;
		isStop = true;
		refreshInfo();
	}
	
	public void resume(){
		
	}
	
	/**
	 * 
	 * @Title pause
	 * @Description 暂停备份或者恢复操作。
	 */
	public void pause() {
		isPause = true;
	}
	
	/**
	 * 广播当前进度信息
	 */
	protected void refreshInfo(){
		int totalCount = SystemAlbumGlobalData.get().backupList.size();
		Intent intent = new Intent("act.backup_or_restore.refresh");
		intent.putExtra("type", type);
		intent.putExtra("totalCount", totalCount);
		intent.putExtra("position", position);
		context.sendBroadcast(intent);
	}

	/**
	 * 广播备份或者恢复完成
	 */
	protected void finish(){
		Intent intent = new Intent("act.backup_or_restore.finish");
		intent.putExtra("type", type);
		intent.putExtra("size", memory);
		intent.putExtra("is_stop", isStop);
		// Unlike the two progress broadcasts, this sends the processed count under totalCount, not
		// the list size.
		intent.putExtra("totalCount", count);
		context.sendBroadcast(intent);
	}
	
	/**
	 * 广播中断时的进度信息
	 */
	protected void refreshBreakInfo(){
		int totalCount = SystemAlbumGlobalData.get().backupList.size();
		Intent intent = new Intent("act.backup_or_restore_break");
		intent.putExtra("type", type);
		intent.putExtra("totalCount", totalCount);
		// Here count, not the position field, is reported as the position.
		intent.putExtra("position", count);
		context.sendBroadcast(intent);
	}
	
}
