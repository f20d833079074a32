/*
 * Runs as a started, unbound service that hosts app-wide background work driven by broadcasts.
 * onCreate registers a receiver for upgrade and backup/restore actions, builds four backup or
 * restore workers indexed by the broadcast's type, and initializes the picture data and the
 * home-theme checker. Each start rescans local pictures and checks the home theme three seconds
 * later. An upgrade broadcast downloads a file and shows its progress in a notification. A failed
 * download is retried a bounded number of times, and a successful one is installed.
 */
package com.android.opo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.clearlike.ClearLikePicData;
import com.android.opo.connect.BaseBackupOrRestoreService;
import com.android.opo.connect.PrivAlbumBackupService;
import com.android.opo.connect.PrivAlbumRestoreService;
import com.android.opo.connect.SystemAlbumBackupService;
import com.android.opo.connect.SystemAlbumRestoreService;
import com.android.opo.home.HomeThemeHandler;
import com.android.opo.net.OPODownloader;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.upgrade.InstallApk;
import com.android.opo.util.OPOTools;

import java.io.Serializable;

public class OPOService extends Service {
    private static final String TAG = OPOService.class.getSimpleName();
	private InstallApk installApk;

	private static final int MODE_NOTIFICATIONS = 1;
	/**
	 * Retries allowed after the first failed download; with 10, a download is attempted at most 11
	 * times.
	 */
	private static final int DOWN_RECONNET_TIME = 10;
	private OPODownloader downloader;
	private String url;
	private String path;
	/**
	 * Retry counter, reset to 0 by each act.upgrade broadcast.
	 */
	private int curReConnetTime = 0;

	private NotificationManager notificationMgr;
	private Notification notification;
	
	//全局广播接收器
	private GlobalBroadcastReceiver receiver;
	private BaseBackupOrRestoreService[] backupOrRestore;
	private HomeThemeHandler homeThemeHandler;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// One Notification object is reused and posted again for each progress update.
		notification = new Notification();

		installApk = new InstallApk(this);

		//初始化receiver
		receiver = new GlobalBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("act.upgrade");
		filter.addAction("act.backup_or_restore");
		filter.addAction("act.backup_or_restore.stop");
		filter.addAction("act.backup_or_restore.resume");
		filter.addAction("act.backup_or_restore.pause");
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps do
		// not reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		
		// The index is the broadcast's type: 0 is system album backup, 1 system album restore, 2
		// private album backup and 3 private album restore. Reordering this array changes what
		// each type does.
		backupOrRestore = new BaseBackupOrRestoreService[]{
				new SystemAlbumBackupService(this),
				new SystemAlbumRestoreService(this),
				new PrivAlbumBackupService(this),
				new PrivAlbumRestoreService(this)
		};

		SystemAlbumGlobalData.init(this);
		ClearLikePicData.init(this);
		homeThemeHandler = new HomeThemeHandler(this){
			@Override
			protected void finishCallback() {
				// Tells the UI, through a broadcast, that the home theme may have changed.
				Intent intent = new Intent("act.home_theme.refresh");
				sendBroadcast(intent);
			}
		};
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SystemAlbumGlobalData.get().scanLocalPicture();
		ClearLikePicData.get().scanLocalPicture();
		// 延迟3秒检查首页主题
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				homeThemeHandler.todo();
			}
		}, 3000);
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	private void upgradeAPP() {
		// The null check stops a second download from starting while one is running. onPostExecute
		// clears the field when the download ends.
		if (downloader == null) {
			downloader = new OPODownloader(url,
					path) {
				@SuppressWarnings("deprecation")
				protected void onPreExecute() {
					super.onPreExecute();
					notification.icon = android.R.drawable.stat_sys_download;
					notification.flags = Notification.FLAG_NO_CLEAR;
					notification.contentView = new RemoteViews(
							getPackageName(), R.layout.notification_down);
					notification.contentIntent = PendingIntent
							.getActivity(OPOService.this, 0, new Intent(),
									PendingIntent.FLAG_ONE_SHOT);
					// Takes the current time in seconds and formats it as HH:mm for the
					// notification.
					String curTime = OPOTools.convertTimeStamp2TimeStr(
							((int) (System.currentTimeMillis() / 1000)), "HH:mm");
					notification.contentView.setTextViewText(
							R.id.notification_time, curTime);
					notificationMgr.notify(MODE_NOTIFICATIONS, notification);
				};

				protected void onProgressUpdate(Integer... progress) {
					super.onProgressUpdate(progress);
					// progress[0] is read as a percentage to match the bar maximum of 100.
					int i = progress[0];
					notification.contentView.setProgressBar(
							R.id.notification_progressbar, 100, i, false);
					notification.contentView.setTextViewText(
							R.id.notification_progress, i + "%");
					notificationMgr.notify(MODE_NOTIFICATIONS, notification);
				}

				@Override
				protected void onPostExecute(Boolean success) {
					super.onPostExecute(success);
					// Must be cleared before the retry below, or upgradeAPP would see a downloader
					// still set and skip the retry.
					downloader = null;
					if (!success) {
						// For example, the first failure raises the counter from 0 to 1 and
						// retries. Once the counter has reached 10, the next failure shows an
						// error and removes the notification.
						if (curReConnetTime < DOWN_RECONNET_TIME) {
							curReConnetTime++;
							upgradeAPP();
						} else {
							OPOToast.show(R.drawable.ic_warning, R.string.download_error);
							notificationMgr.cancel(MODE_NOTIFICATIONS);
						}
					} else {
						notificationMgr.cancel(MODE_NOTIFICATIONS);
						// The notification is removed before the downloaded file at path goes to
						// the installer.
						installApk.install(path);
					}
				}
			};
			downloader.execute();
		}
	}
	
	@Override
    public void onDestroy(){
		notificationMgr.cancel(MODE_NOTIFICATIONS);
		if(receiver != null){
			unregisterReceiver(receiver);
		}
    }
	/**
	 * 
	 *自定义广播BroadcastReceiver
	 *
	 */
	private class GlobalBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("act.upgrade")) {
				url = intent.getStringExtra("url");
				path = intent.getStringExtra("filePath");
				curReConnetTime = 0;
				upgradeAPP();
			}else if(action.equals("act.backup_or_restore")){
				// A missing type extra defaults to 0, the system album backup.
				int type = intent.getIntExtra("type", 0);
				Serializable privAlbum = null;
				// Only type 3, the private album restore, reads the album extra; other types start
				// with null.
				if(type == 3){
					privAlbum = intent.getSerializableExtra("album");
				}
				String ip = intent.getStringExtra("ip");
				// Types outside the array bounds are ignored instead of throwing.
				if (type < 0 || type >= backupOrRestore.length) {
					return;
				}
				backupOrRestore[type].start(ip, privAlbum);
			}else if(action.equals("act.backup_or_restore.pause")){
				int type = intent.getIntExtra("type", 0);
				if (type < 0 || type >= backupOrRestore.length) {
					return;
				}
				backupOrRestore[type].pause();
			}
			else if(action.equals("act.backup_or_restore.stop")){
				int type = intent.getIntExtra("type", 0);
				if (type < 0 || type >= backupOrRestore.length) {
					return;
				}
				backupOrRestore[type].stop();
			}
			else if(action.equals("act.backup_or_restore.resume")){
				int type = intent.getIntExtra("type", 0);
				if (type < 0 || type >= backupOrRestore.length) {
					return;
				}
				backupOrRestore[type].resume();
			}
		}
	}

}
