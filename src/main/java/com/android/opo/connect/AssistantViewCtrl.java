/*
 * Drives the phone side of a PC connection screen. It inflates the assistant layout and runs an
 * embedded AndServer HTTP server whose path handlers serve album data to the PC. A one-second
 * heartbeat tracks link health: pings set a flag that a Timer task counts against, and the
 * main-thread handler moves currentState between 1 (not connected), 2 (connected) and 3 (link
 * lost). dealState redraws the views for each state, and after three missed beats a one-minute
 * timer shuts the server down. Backup and restore progress arrives through setBackUpProgress,
 * backupOrRestoreFinish and backupOrRestoreBreak, which swap the page between its device-info and
 * progress panels.
 */
package com.android.opo.connect;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.privacy.PrivacyAlbum;
import com.android.opo.album.privacy.PrivacyAlbumDataHandler;
import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.clearlike.ClearLikePicActivity;
import com.android.opo.clearlike.ClearLikePicData;
import com.android.opo.clearlike.ClearLikePicLoadActivity;
import com.android.opo.home.ViewCtrl;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.stat.ActionStat;
import com.android.opo.ui.dialog.OPOConfirmDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.RoundProgressBar;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.AndServerBuild;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The class is its own click listener for the page's rows and buttons. While a transfer is shown,
 * setBackUpProgress swaps in other listeners on backUpRl and connectTv. Subclasses supply
 * refreshConnectTips.
 */
public abstract class AssistantViewCtrl extends ViewCtrl implements View.OnClickListener {

	private View parent;
	private RelativeLayout backUpRl, clearPicRl, clearBackUpRl;
	private TextView backUpDescTv, backUpTv, clearDescTv, clearPicTv,
			clearBacpUpDescTv, clearBackupTv, connectDescTv, connectTv,
			memoryTv, phoneNameTv;
	private ImageView noticeIv, clearPicIv, clearBackupIv;
	private RoundProgressBar roundProgressBar;
	private ImageView backupLoadingIV;
	private ImageView statusIv;
	private TextView progressTextTV, actionStrTV;
	private AnimationDrawable animationDrawable;
	private LinearLayout mobileInfoParent;
	private RelativeLayout progressParent;
	private ProgressBar progressBar;
	/**
	 * Kept as the BaseActivity rather than a plain Context so the class can start activities for
	 * results and play enterAnim.
	 */
	private BaseActivity context;
	/**
	 * timer ticks the heartbeat every second while connected. closeServer is the delayed shutdown
	 * scheduled once the link is judged lost. Each is null when not running.
	 */
	private Timer timer, closeServer;
	/**
	 * Set by setPing and cleared by every heartbeat tick, so it records whether a ping arrived
	 * since the previous tick. It is guarded by this object's monitor because the tick runs on the
	 * Timer thread.
	 */
	private boolean isConnect;
	private static final int MESSAGE_DEAL = 1, CLOSE_CONNECT = 2;
	/**
	 * Connection state shown on screen: 1 not connected, 2 connected, 3 link lost. It starts at 1.
	 */
	private int currentState = 1;
	/**
	 * Consecutive ticks without a ping; reaching 3 marks the link lost. It is shared with the
	 * Timer thread, so it is read and written under the monitor.
	 */
	private int failureCount = 0;
	private static final int DEFAULT_CONNECT_TYPE = 6;
	private int connectType;
	private OPOConfirmDialog stopConfirmDialog, closeConnectDialog, breakRestoreOrBackupDialog;
	/**
	 * Kind of backup or restore in progress, or -1 when none. Values 0 and 2 pick the backup
	 * texts, and 1 and 3 pick the restore texts.
	 */
	private int type = -1;

	public AssistantViewCtrl(BaseActivity pAct) {
		super(pAct);
		// Inflated without a parent; getView hands this root to the caller to attach.
		parent = LayoutInflater.from(pAct).inflate(R.layout.assistant_view,
				null);
		// context must be assigned before initView, which reads strings and colors through it.
		context = pAct;
		// handler is created only for a user logged in at construction. Otherwise it stays null,
		// and every server handler built later receives null.
		if(UserMgr.get().isLogin()){
			handler = new PrivacyAlbumDataHandler(context, UserMgr.get().uInfo.userId);
		}
		initView();
		stopConfirmDialog = new OPOConfirmDialog(context);
		closeConnectDialog = new OPOConfirmDialog(context);
		breakRestoreOrBackupDialog = new OPOConfirmDialog(context);
		
	}

	private void initView() {
		clearPicRl = (RelativeLayout) parent.findViewById(R.id.clear_pic_rl);
		clearDescTv = (TextView) parent.findViewById(R.id.clear_pic_desc);
		clearPicTv = (TextView) parent.findViewById(R.id.clear_pic);
		clearPicIv = (ImageView) parent.findViewById(R.id.iv1);

		backUpRl = (RelativeLayout) parent.findViewById(R.id.back_up_rl);
		backUpDescTv = (TextView) parent.findViewById(R.id.back_up_desc);
		backUpTv = (TextView) parent.findViewById(R.id.back_up);

		clearBackUpRl = (RelativeLayout) parent
				.findViewById(R.id.clear_back_up_rl);
		clearBacpUpDescTv = (TextView) parent
				.findViewById(R.id.clear_back_up_desc);
		clearBackupTv = (TextView) parent.findViewById(R.id.clear_back_up);
		clearBackupIv = (ImageView) parent.findViewById(R.id.iv3);

		noticeIv = (ImageView) parent.findViewById(R.id.connect_notice);
		noticeIv.setOnClickListener(this);

		clearPicRl.setOnClickListener(this);
		clearBackUpRl.setOnClickListener(this);
		backUpRl.setOnClickListener(this);

		phoneNameTv = (TextView) parent.findViewById(R.id.phone_name);
		connectTv = (TextView) parent.findViewById(R.id.assistant_connect);
		memoryTv = (TextView) parent
				.findViewById(R.id.connect_mobile_memory);
		connectDescTv = (TextView) parent
				.findViewById(R.id.assistant_connect_desc);
		// Shows the second entry of getMemoryInfo after the label text.
		memoryTv.setText(context.getString(R.string.can_user_memory)
				+ AppInfoMgr.get().getMemoryInfo()[1]);
		phoneNameTv.setText(AppInfoMgr.get().getPhoneName());
		connectTv.setOnClickListener(this);

		progressBar = (ProgressBar) parent.findViewById(R.id.back_up_progress);
		// Starting layout: the progress panel is hidden, device info is shown and the loading
		// animation is hidden. setBackUpProgress flips these while a transfer runs.
		progressBar.setVisibility(View.GONE);
		progressParent = (RelativeLayout) parent
				.findViewById(R.id.progress_bar_parent);
		progressParent.setVisibility(View.INVISIBLE);
		mobileInfoParent = (LinearLayout) parent
				.findViewById(R.id.assistant_phone_message);
		mobileInfoParent.setVisibility(View.VISIBLE);

		actionStrTV = (TextView) parent.findViewById(R.id.action_desc);
		progressTextTV = (TextView) parent.findViewById(R.id.progress_text);
		roundProgressBar = (RoundProgressBar) parent
				.findViewById(R.id.roundProgressBar);
		backupLoadingIV = (ImageView) parent.findViewById(R.id.backup_loadding);
		// The ImageView's drawable must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		animationDrawable = (AnimationDrawable) backupLoadingIV.getDrawable();
		statusIv = (ImageView) parent.findViewById(R.id.iv_status);
		roundProgressBar.setStartAngle(-90);
		backupLoadingIV.setVisibility(View.INVISIBLE);
		// Enables the clear rows and draws state 1 so the page starts in its idle form.
		setItemShow(false);
		dealState();
	}

	@Override
	public View getView() {
		return parent;
	}

	@Override
	public void onClick(final View v) {

		switch (v.getId()) {
		case R.id.assistant_connect:
			// In state 2 with no transfer (type -1), the connection closes at once; with a
			// transfer marked, the user confirms first. States 1 and 3 both start a new
			// connection.
			if (currentState == 2) {
				if(type == -1){
					closeConnect();
				}else{
					setCloseConnectConfirmDialog();
				}
			} else if (currentState == 3) {
				toConnect();
			} else if (currentState == 1) {
				toConnect();
			}

			break;
		case R.id.connect_notice:
			// Opens the guide with need_back set; its result returns to the activity under request
			// code 184.
			Intent i = new Intent(context, ConnectGuideActivity.class);
			i.putExtra("need_back", true);
			context.startActivityForResult(i,
					184);
			break;
		case R.id.clear_pic_rl:
			toClearLikePicActivity();
			break;
		case R.id.back_up_rl:
			toBackUpSystemAlbumDoc();
			break;
		case R.id.clear_back_up_rl:
			Intent intent = new Intent(context,
					SystemAlbumClearBackUpActivity.class);
			context.startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	private void toConnect(){
		// When the device_data preference is_need_connect_guide is true, the guide is skipped and
		// the QR screen opens with type 0. A missing key reads as false, so the guide shows.
		if (OPOTools.getSharePreferences(context, "device_data").getBoolean("is_need_connect_guide", false)) {
			toConnectPCActivity(0);
		} else {
			Intent intent = new Intent(context,
					ConnectGuideActivity.class);
			context.startActivityForResult(intent,
					184);
		}
	}
	
	/**
	 * Builds the confirmation shown when closing during a transfer. A type outside 0 to 3 leaves
	 * the message empty.
	 */
	private void setCloseConnectConfirmDialog(){
		String desc = "";
		switch (type) {
		case 0:
		case 2:
			desc = context.getString(R.string.close_connect, context.getString(R.string.back_up));
			break;
		case 1:
		case 3:
			desc = context.getString(R.string.close_connect, context.getString(R.string.restore));
			break;
		default:
			break;
		}
		closeConnectDialog.setMessage(desc);
		closeConnectDialog.setButton(context.getString(R.string.cancel),context.getString(R.string.assistant_connect_close),
				new OPOConfirmDialog.OnBtnClickListener() {
					
					@Override
					public void onRightBtnClick() {
						// type is still the transfer kind here, not -1, so closeConnect below
						// stops the server locally without sending the /disconnect request. The
						// stop broadcast carries the type instead.
						Intent i = new Intent("act.backup_or_restore.stop");
						i.putExtra("type", type);
						context.sendBroadcast(i);
						closeConnect();
					}
					
					@Override
					public void onLeftBtnClick() {
						
					}
				});
		closeConnectDialog.show();
	}
	

	public void toBackUpSystemAlbumDoc() {
		// Logs a statistic event before opening the backup choice screen.
		ActionStat.privacyAlbumActionStat(context, 10040, "stat_backup_or_restore", 1);
		Intent i = new Intent(context, BackupChoiceActivity.class);
		context.startActivity(i);
		context.enterAnim();
	}

	public void toClearLikePicActivity() {
		Intent i;
		// The result screen opens only when cleared results exist and UserMgr reports isIdentify
		// as false; otherwise the loading screen opens.
		if (ClearLikePicData.get().mapClearedPicIdentify.size() != 0 && !UserMgr.get().isIdentify()) {
			i = new Intent(context, ClearLikePicActivity.class);
		} else {
			i = new Intent(context,ClearLikePicLoadActivity.class);
		}
				
		context.startActivity(i);
		context.enterAnim();
	}

	/**
	 * Starts the server before opening the QR screen, whose result returns under request code 163.
	 */
	public void toConnectPCActivity(int type) {
		connectFromPC();
		Intent intent = new Intent(context,
				ConnectQRCodeActivity.class);
		intent.putExtra("type", type);
		context.startActivityForResult(intent,
				163);
		context.enterAnim();
	}

	/**
	 * Hides the guide icon for the PC session. startAndServer builds nothing if a server is
	 * already running.
	 */
	public void connectFromPC() {
		noticeIv.setVisibility(View.GONE);
		startAndServer();
		connectType = 0;
	}

	/**
	 * Called once the PC has connected. It shows state 2, starts the heartbeat (addTimer does
	 * nothing if one already runs) and cancels any pending shutdown left from an earlier lost
	 * link.
	 */
	public void setConnect() {

		currentState = 2;
		dealState();
		addTimer();
		if (closeServer != null) {
			closeServer.cancel();
			closeServer = null;
		}

		ActionStat.privacyAlbumActionStat(context, 10049, "sid_connect_pc_success", 1);
	}

	/**
	 * Created without a Looper argument, so it binds to the looper of the thread constructing this
	 * object. Messages from both Timer threads are handled there, which keeps view updates off the
	 * Timer threads.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The timer != null check drops ticks that were already queued when cancelTime ran.
			if (msg.what == MESSAGE_DEAL && timer != null) {
				dealState();
				boolean failed;
				// The count is read and reset under the same lock the Timer task uses, so a tick
				// cannot change it between the check and the reset.
				synchronized (AssistantViewCtrl.this) {
					failed = failureCount >= 3;
					if (failed) {
						failureCount = 0;
					}
				}
				// With no pings at all, ticks at 0, 1 and 2 seconds raise the count to 1, 2 and 3.
				// The third tick therefore moves to state 3, stops the heartbeat and schedules the
				// server shutdown a minute later.
				if (failed) {
					currentState = 3;
					dealState();
					cancelTime();
					setCloseServer();
				}
			} else if (msg.what == CLOSE_CONNECT && msg.obj != null && msg.obj == closeServer) {
				closeServer.cancel();
				closeServer = null;
				// A running server is closed, while one that exists but is not running only has
				// its looper flag cleared. Either way the reference is dropped, so startAndServer
				// builds a fresh server.
				if (mAndServer != null && mAndServer.isRunning()) {
					mAndServer.close();
					mAndServer = null;
				}
				if (mAndServer != null) {
					mAndServer.setLooper(false);
					mAndServer = null;
				}
				currentState = 1;
				dealState();
			}
		}
	};

	/**
	 * The task runs first at delay 0 and then every 1000 ms on the Timer's own thread. A second
	 * call while a timer exists adds nothing.
	 */
	private void addTimer() {
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// Each tick counts a miss if no ping arrived since the last tick, otherwise
					// resets the count. It then clears the flag for the next interval.
					synchronized (AssistantViewCtrl.this) {
						if (!isConnect) {
							failureCount++;
						} else {
							failureCount = 0;
						}
						isConnect = false;
					}
					// The tick only posts a message; state changes and view updates happen in
					// myHandler.
					Message message = new Message();
					message.what = MESSAGE_DEAL;
					myHandler.sendMessage(message);

				}
			}, 0, 1000);
		}
	}

	/**
	 * The local copy goes into message.obj so the handler can tell this timer from a later one.
	 * The first run comes after 60000 ms and repeats every 60000 ms, and the handler cancels the
	 * timer on its first accepted message.
	 */
	private void setCloseServer() {
		final Timer shutdownTimer = new Timer();
		closeServer = shutdownTimer;
		closeServer.schedule(new TimerTask() {

			@Override
			public void run() {

				Message message = new Message();
				message.what = CLOSE_CONNECT;
				message.obj = shutdownTimer;
				myHandler.sendMessage(message);

			}
		}, 1 * 60 * 1000, 1 * 60 * 1000);
	}

	public void closeConnect() {
		
		
		
		// Tears down in a fixed order: the server is stopped, the flag and state are reset, then
		// the heartbeat and any pending shutdown are cancelled. Every step checks for null, so
		// repeated calls only repeat the reset and the request.
		noticeIv.setVisibility(View.VISIBLE);
		if (mAndServer != null && mAndServer.isRunning()) {
			mAndServer.close();
			mAndServer = null;
		}
		if (mAndServer != null) {
			mAndServer.setLooper(false);
			mAndServer = null;
		}
		isConnect = false;
		currentState = 1;
		dealState();
		cancelTime();
		if (closeServer != null) {
			closeServer.cancel();
			closeServer = null;
		}
		// The /disconnect request goes to the connected IP only when no transfer is marked. Both
		// listeners ignore the outcome.
		if (type == -1) {
			String url = "http://" + getConnectIP() + "/disconnect";
			DisconnectRH rh = new DisconnectRH(url);
			OPORequest request = new OPORequest(rh,
					new Response.Listener<RequestHandler>() {

						@Override
						public void onResponse(RequestHandler response) {

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

						}
					});
			GlobalXUtil.get().sendRequest(request);
		}

	}

	public void dealState() {
		// Publishes the state to GlobalXUtil before redrawing. A value other than 1, 2 or 3 is
		// still published but leaves the views unchanged.
		GlobalXUtil.get().setConnectStatus(currentState);
		switch (currentState) {

		// Only state 1 hides progressBar and resets the backup row texts; states 2 and 3 leave
		// those as they are.
		case 1:
			connectDescTv
					.setText(context.getString(R.string.connect_download));
			connectTv.setText(context.getString(R.string.assistant_connect_pc));
			progressBar.setVisibility(View.GONE);
			backUpDescTv
					.setText(context.getString(R.string.assistant_back_up_desc));
			backUpTv.setText(context.getString(R.string.assistant_back_up));
			statusIv.setBackgroundResource(R.drawable.ic_assistant_close);
			connectTv.setBackgroundResource(R.drawable.bg_assistant_3);
			connectDescTv.setTextColor(context.getResources().getColor(
					R.color.white));
			break;
		case 2:
			connectDescTv.setText(context
					.getString(R.string.assistant_connect_close_desc));
			connectTv
					.setText(context.getString(R.string.assistant_connect_close));
			connectTv.setBackgroundResource(R.drawable.ic_assistant_break);
			connectDescTv.setTextColor(context.getResources().getColor(
					R.color.white));
			statusIv.setBackgroundResource(R.drawable.ic_assistant_connect);
			break;
		// The lost-link state keeps the connect button usable but shows its description in red.
		case 3:
			connectDescTv.setText(context
					.getString(R.string.assistant_connect_break_desc));
			connectTv
					.setText(context.getString(R.string.assistant_connect_break));
			connectTv.setBackgroundResource(R.drawable.bg_assistant_3);
			statusIv.setBackgroundResource(R.drawable.ic_assistant_close);
			connectDescTv.setTextColor(context.getResources().getColor(
					R.color.red));
			break;
		default:
			break;
		}

	}

	/**
	 * Stops only the heartbeat; callers cancel the shutdown timer separately.
	 */
	public void cancelTime() {

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

	}

	/**
	 * The PC going offline is handled like a local close, including the /disconnect request when
	 * no transfer is marked.
	 */
	public void setOffLine() {
		closeConnect();
	}

	/**
	 * Each ping marks the link alive for the current heartbeat interval. In state 3 it returns the
	 * page to state 2, and the heartbeat restarts only when a shutdown was pending.
	 */
	public void setPing(){
		synchronized (this) {
			isConnect = true;
		}
		if (currentState == 3) {
			if (closeServer != null) {
				closeServer.cancel();
				closeServer = null;
				addTimer();
			}
			currentState = 2;
			dealState();
		}
	}

	/**
	 * Passing true greys out the clear rows and removes their click listeners so they cannot be
	 * opened during a transfer. Passing false restores the normal colors and points the listeners
	 * back to this class.
	 */
	private void setItemShow(boolean isBackupOrRestore) {
		if (isBackupOrRestore) {
			clearPicIv.setImageResource(R.drawable.ic_assistant_clear_pic_1);
			clearBackupIv
					.setImageResource(R.drawable.ic_assistant_clear_back_up_1);
			clearPicRl.setOnClickListener(null);
			clearBackUpRl.setOnClickListener(null);
			clearDescTv.setTextColor(context.getResources().getColor(
					R.color.text_one));
			clearBacpUpDescTv.setTextColor(context.getResources().getColor(
					R.color.text_one));
			clearBackupTv.setTextColor(context.getResources().getColor(
					R.color.text_two));
			clearPicTv.setTextColor(context.getResources().getColor(
					R.color.text_two));
		} else {
			clearPicIv.setImageResource(R.drawable.ic_assistant_clear_pic);
			clearBackupIv
					.setImageResource(R.drawable.ic_assistant_clear_back_up);
			clearPicRl.setOnClickListener(this);
			clearBackUpRl.setOnClickListener(this);
			clearDescTv.setTextColor(context.getResources().getColor(
					R.color.text_three));
			clearBacpUpDescTv.setTextColor(context.getResources().getColor(
					R.color.text_three));
			clearBackupTv.setTextColor(context.getResources().getColor(
					R.color.text_four));
			clearPicTv.setTextColor(context.getResources().getColor(
					R.color.text_four));
		}
	}

	/**
	 * Called with 2 when progress is shown, 1 when the user pauses from the page, and 0 when the
	 * progress panel is removed.
	 */
	protected abstract void refreshConnectTips(int type);

	/**
	 * Shows progress only while backupList exists and position is below totalCount. Otherwise,
	 * including when position reaches totalCount, the page returns to its idle panels. For
	 * example, totalCount 10 and position 4 draw 4 of 10, and the pause dialog reports 6
	 * remaining.
	 */
	public void setBackUpProgress(int totalCount, int position, final int type) {
		if (SystemAlbumGlobalData.get().backupList != null
				&& totalCount > position) {
			String tips = "";
			setItemShow(true);
			progressParent.setVisibility(View.VISIBLE);
			mobileInfoParent.setVisibility(View.INVISIBLE);
			roundProgressBar.setMax(totalCount);
			roundProgressBar.setProgress(position);
			progressTextTV.setText(String.valueOf(position));
			backupLoadingIV.setVisibility(View.VISIBLE);
			if (!animationDrawable.isRunning()) {
				animationDrawable.start();
			}
			int rightBtnStr = 0;
			// Stored in the field so the connect button and close dialog know a transfer is
			// running. The listeners below capture the final parameter instead.
			this.type = type;
			switch (type) {
			case 0:
			case 2:
				actionStrTV.setText(R.string.backuping);
				rightBtnStr = R.string.backup_continue;
				tips = context.getString(R.string.restore_pause_tips,
						totalCount - position);
				stopConfirmDialog.setMessage(tips);
				break;
			case 1:
			case 3:
				rightBtnStr = R.string.restore_continue;
				actionStrTV.setText(R.string.restoring);
				tips = context.getString(R.string.restore_pause_tips,
						totalCount - position);
				stopConfirmDialog.setMessage(tips);
				break;
			default:
				break;
			}
			

			
			// setButton runs on every progress update, replacing the listener with one for the
			// current type.
			stopConfirmDialog.setButton(R.string.stop, rightBtnStr, new OPOConfirmDialog.OnBtnClickListener() {
				
				@Override
				public void onRightBtnClick() {
					Intent i = new Intent("act.backup_or_restore.resume");
					i.putExtra("type", type);
					context.sendBroadcast(i);
				}
				
				@Override
				public void onLeftBtnClick() {
					// The field is reset before closeConnect so that call sends the /disconnect
					// request.
					AssistantViewCtrl.this.type = -1;
					Intent i = new Intent("act.backup_or_restore.stop");
					i.putExtra("type", type);
					context.sendBroadcast(i);
					closeConnect();
					
				}
			});

			// While a transfer runs, the backup row and the connect button both pause it and open
			// the stop dialog instead of their usual actions.
			backUpRl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					refreshConnectTips(1);
					stopConfirmDialog.show();
					Intent i = new Intent("act.backup_or_restore.pause");
					i.putExtra("type", type);
					context.sendBroadcast(i);
					
				}
			});

			connectTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					refreshConnectTips(1);
					stopConfirmDialog.show();
					Intent i = new Intent("act.backup_or_restore.pause");
					i.putExtra("type", type);
					context.sendBroadcast(i);
				}
			});
			refreshConnectTips(2);
		} else {
			// Idle branch: dismisses the stop dialog, restores the panels and stops the animation.
			// It points both swapped listeners back to this class.
			setItemShow(false);
			stopConfirmDialog.dismiss();
			progressParent.setVisibility(View.INVISIBLE);
			mobileInfoParent.setVisibility(View.VISIBLE);
			backupLoadingIV.setVisibility(View.INVISIBLE);
			animationDrawable.stop();
			backUpRl.setOnClickListener(this);
			connectTv.setOnClickListener(this);
			refreshConnectTips(0);

		}
	}

	public void backupOrRestoreFinish(long memory, int type, boolean isStop, int counts) {
		// type is cleared first, so the connect button afterwards closes without confirmation. The
		// info screen opens only for types 0 and 3 and only when isStop is false; types 1 and 2
		// only show a toast.
		setItemShow(false);
		
		if(memory == -1){//中断请求
			ActionStat.privacyAlbumActionStat(context, 10045,
					"stat_remove_backup_count", 1);
		}
		
		Intent i = null;
		this.type = -1;
		switch (type) {
		case 0:
			// The photo count is logged only when backupList exists and memory is not -1.
			if (SystemAlbumGlobalData.get().backupList != null && memory != -1) {
				ActionStat.privacyAlbumActionStat(context,
						10042,
						"stat_sys_backup_photo_count", counts);
			}
			
			i = new Intent(context, BackupOrRestoreInfoActivity.class);
			break;
		case 1:
			OPOToast.show(R.drawable.ic_succeed, R.string.restore_success_tips);
			break;
		case 2:
			OPOToast.show(R.drawable.ic_succeed,
					R.string.priv_backup_success_tips);
			break;
		case 3:
			OPOToast.show(R.drawable.ic_succeed,
					R.string.priv_restore_success_tips);
			i = new Intent(context, BackupOrRestoreInfoActivity.class);
			break;
		default:
			break;
		}
		if (i != null && !isStop) {
			i.putExtra("size", memory);
			i.putExtra("type", type);
			i.putExtra("count", counts);
			context.startActivity(i);
			context.enterAnim();
		}

	}
	
	public void backupOrRestoreBreak(int totalCount, int position, final int type) {
		// Undoes the progress view the same way as the idle branch of setBackUpProgress, then
		// reports position as the number done before the break. Both dialog buttons only dismiss
		// it. Unlike backupOrRestoreFinish, this method leaves the type field unchanged.
		setItemShow(false);
		stopConfirmDialog.dismiss();
		progressParent.setVisibility(View.INVISIBLE);
		mobileInfoParent.setVisibility(View.VISIBLE);
		backupLoadingIV.setVisibility(View.INVISIBLE);
		animationDrawable.stop();
		backUpRl.setOnClickListener(this);
		connectTv.setOnClickListener(this);
		refreshConnectTips(0);
		String tips = "";
		switch (type) {
		case 0:
		case 2:
			actionStrTV.setText(R.string.backuping);
			tips = context.getString(R.string.break_backup_success,
					position);
			breakRestoreOrBackupDialog.setMessage(tips);
			break;
		case 1:
		case 3:
			tips = context.getString(R.string.break_restore_success,
					position);
			breakRestoreOrBackupDialog.setMessage(tips);
			break;
		default:
			break;
		}
		breakRestoreOrBackupDialog.setButton(context.getString(R.string.cancel),context.getString(R.string.confirm_btn), new OPOConfirmDialog.OnBtnClickListener() {
			
			@Override
			public void onRightBtnClick() {
				breakRestoreOrBackupDialog.dismiss();
				
			}
			
			@Override
			public void onLeftBtnClick() {
				breakRestoreOrBackupDialog.dismiss();
				
			}
		});
		breakRestoreOrBackupDialog.show();
	}

	// Connect PC TCP
	private AndServer mAndServer;
	/**
	 * One handler per server path, recreated each time startAndServer builds a new server.
	 */
	private AndServerConnectHandler andServerConnectHandler;
	private AndServerPriPWHandler andServerPriPWHandler;
	private AndServerPingHandler andServerPingHandler;
	private AndServerOffLineHandler andServerOffLineHandler;
	private AndServerHeadImageHandler andServerHeadImageHandler;
	private AndServerUploadHandler andServerUploadHandler;
	private AndServerSysDayHandler serverSYSDayHandler;
	private AndServerSysPicHandler andServerSysPicHandler;
	private AndServerSysDeletePicHandler andServerDeleteSysPicHandler;
	private AndServerSysDetailsHandler andServerSysDetailsHandler;

	private AndServerPriDeletePicHandler andServerPriDeletePicHandler;
	private AndServerPriDetailsPicHandler andServerPriDetailsPicHandler;
	private AndServerPriPicHandler andServerPriPicHandler;
	private AndServerPriDayHandler andServerPriDayHandler;

	private AndServerSysDownLoadHandler andServerSysDownLoadHandler;
	private AndServerSysDownLoadInfoHandler andServerSysDownLoadInfoHandler;
	private AndServerPriDownLoadHandler andServerPriDownLoadHandler;
	private AndServerPriDownLoadInfoHandler andServerPriDownLoadInfoHandler;
	private AndServerStatistucsHandler andServerStatistucsHandler;
	private AndServerSystemAlbumRestore andServerSystemAlbumRestore;
	private AndServerPriAlbumRestore andServerPriAlbumRestore;
	/**
	 * Shared by every server handler; it is null when no user was logged in at construction.
	 */
	PrivacyAlbumDataHandler handler;

	/**
	 * Logs the statistic on every call. A new server is built only when none exists or the current
	 * one is not running, so calls while it runs build nothing.
	 */
	private void startAndServer() {
		ActionStat.privacyAlbumActionStat(context,
				10018,
				"connect_send_public_album", 1);
		if (mAndServer == null || !mAndServer.isRunning()) {
			AndServerBuild andServerBuild = AndServerBuild.create();
			andServerBuild.setPort(62907);
			// connect
			andServerConnectHandler = new AndServerConnectHandler();
			andServerConnectHandler
					.setContext(context, handler);
			// privPw
			andServerPriPWHandler = new AndServerPriPWHandler();
			andServerPriPWHandler.setContext(context, handler);
			// ping
			andServerPingHandler = new AndServerPingHandler();
			andServerPingHandler.setContext(context, handler);
			// offline
			andServerOffLineHandler = new AndServerOffLineHandler();
			andServerOffLineHandler.setContext(context, handler);
			// headImage
			andServerHeadImageHandler = new AndServerHeadImageHandler();
			andServerHeadImageHandler.setContext(context,
					handler);
			// upload
			andServerUploadHandler = new AndServerUploadHandler();
			andServerUploadHandler.setContext(context, handler);
			// albums/sys/day
			serverSYSDayHandler = new AndServerSysDayHandler();
			serverSYSDayHandler.setContext(context, handler);
			// thumb/sys
			andServerSysPicHandler = new AndServerSysPicHandler();
			andServerSysPicHandler.setContext(context, handler);
			// delete/sys/pics
			andServerDeleteSysPicHandler = new AndServerSysDeletePicHandler();
			andServerDeleteSysPicHandler.setContext(context, handler);

			andServerSysDetailsHandler = new AndServerSysDetailsHandler();
			andServerSysDetailsHandler.setContext(context,
					handler);
			// delete/secret/pics
			andServerPriDeletePicHandler = new AndServerPriDeletePicHandler();
			andServerPriDeletePicHandler.setContext(context,
					handler);
			// detail/secret
			andServerPriDetailsPicHandler = new AndServerPriDetailsPicHandler();
			andServerPriDetailsPicHandler.setContext(context,
					handler);
			// thumb/secret
			andServerPriPicHandler = new AndServerPriPicHandler();
			andServerPriPicHandler.setContext(context, handler);
			// albums/secret/day
			andServerPriDayHandler = new AndServerPriDayHandler();
			andServerPriDayHandler.setContext(context, handler);
			// download/sys/pics
			andServerSysDownLoadHandler = new AndServerSysDownLoadHandler();
			andServerSysDownLoadHandler
					.setContext(context, handler);
			// download/sys/info
			andServerSysDownLoadInfoHandler = new AndServerSysDownLoadInfoHandler();
			andServerSysDownLoadInfoHandler.setContext(context,
					handler);
			// download/secret/pics
			andServerPriDownLoadHandler = new AndServerPriDownLoadHandler();
			andServerPriDownLoadHandler
					.setContext(context, handler);
			// download/secret/info
			andServerPriDownLoadInfoHandler = new AndServerPriDownLoadInfoHandler();
			andServerPriDownLoadInfoHandler.setContext(context,
					handler);

			andServerStatistucsHandler = new AndServerStatistucsHandler();
			andServerStatistucsHandler.setContext(context, handler);

			// The two restore handlers are subclassed so that finishing a response broadcasts
			// act.backup_or_restore. The broadcast carries type 1 for the system album, or type 3
			// with the album for a privacy album, plus the connected IP.
			andServerSystemAlbumRestore = new AndServerSystemAlbumRestore() {
				@Override
				protected void finishResponse() {
					Intent i = new Intent("act.backup_or_restore");
					i.putExtra("type", 1);
					i.putExtra("ip", getConnectIP());
					context.sendBroadcast(i);
				}
			};
			andServerSystemAlbumRestore.setContext(context, handler);

			andServerPriAlbumRestore = new AndServerPriAlbumRestore() {
				@Override
				protected void finishResponse(PrivacyAlbum album) {
					Intent i = new Intent("act.backup_or_restore");
					i.putExtra("type", 3);
					i.putExtra("album", album);
					i.putExtra("ip", getConnectIP());
					context.sendBroadcast(i);
				}
			};
			andServerPriAlbumRestore.setContext(context, handler);

			// Each handler is registered under the path the PC requests. Nothing is served until
			// launch below.
			andServerBuild.add("ping", andServerPingHandler);
			andServerBuild.add("connect", andServerConnectHandler);
			andServerBuild.add("upload", andServerUploadHandler);
			andServerBuild.add("privPw", andServerPriPWHandler);
			andServerBuild.add("offline", andServerOffLineHandler);
			andServerBuild.add("headImage", andServerHeadImageHandler);

			andServerBuild.add("albums/sys/day", serverSYSDayHandler);
			andServerBuild.add("detail/sys", andServerSysDetailsHandler);
			andServerBuild.add("thumb/sys", andServerSysPicHandler);
			andServerBuild.add("delete/sys/pics", andServerDeleteSysPicHandler);

			andServerBuild.add("albums/secret/day", andServerPriDayHandler);
			andServerBuild.add("thumb/secret", andServerPriPicHandler);
			andServerBuild
					.add("detail/secret", andServerPriDetailsPicHandler);
			andServerBuild.add("delete/secret/pics",
					andServerPriDeletePicHandler);

			// downLoad
			andServerBuild.add("download/sys/pics/*",
					andServerSysDownLoadHandler);
			andServerBuild.add("download/secret/pics/*",
					andServerPriDownLoadHandler);
			andServerBuild
					.add("download/sys/info", andServerSysDownLoadInfoHandler);
			andServerBuild.add("download/secret/info",
					andServerPriDownLoadInfoHandler);
			andServerBuild.add("statistics", andServerStatistucsHandler);

			andServerBuild.add("sys_restore", andServerSystemAlbumRestore);
			andServerBuild.add("priv_restore", andServerPriAlbumRestore);

			// mAndServer is stored before launch so closeConnect and the shutdown message can stop
			// it.
			mAndServer = andServerBuild.build();
			mAndServer.launch();
		}
	}

	/**
	 * Resolved by GlobalXUtil on each call; used for the /disconnect request and the restore
	 * broadcasts.
	 */
	private String getConnectIP() {
		return GlobalXUtil.get().getConnectIP(context);
	}
	
	

	/**
	 * Closes the connection so the server, timers and connect state do not outlive the view.
	 */
	@Override
	public void destory() {
		closeConnect();
	}

}
