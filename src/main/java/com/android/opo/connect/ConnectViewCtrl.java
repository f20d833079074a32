/*
 * Drives the phone-to-computer connection screen: it shows stored connection records, starts an
 * embedded AndServer HTTP server on port 62907 with one handler per route, and switches the view
 * between closed, connected and broken states through dealState. After setConnect, a one-second
 * Timer posts ticks to myHandler, and setPing marks the current tick as answered. Three unanswered
 * ticks in a row switch to the broken state, stop the ticks and start a 60 s shutdown timer. A
 * ping before that timer fires resumes the connection; otherwise closeConnect stops the server and
 * both timers. Timer threads only post messages, so all counting and view changes run on the
 * thread that owns myHandler, and records persist as a JSON array under "connect_record" in the
 * "device_data" preferences.
 */
package com.android.opo.connect;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.album.privacy.PrivacyAlbumDataHandler;
import com.android.opo.home.ViewCtrl;
import com.android.opo.login.UserMgr;
import com.android.opo.stat.ActionStat;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.OPOTools;
import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.AndServerBuild;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectViewCtrl extends ViewCtrl{
	private BaseActivity context;
	private View parent;
	/**关闭连接*/
	private static final int STATE_CLOSE =1;
	/**连接成功*/
	private static final int STATE_CONNECT=2;
	/**连接中断*/
	private static final int STATE_BREAK=3;
	/**默认连接类型*/
	private static final int DEFAULT_CONNECT_TYPE=6;
	/**当前连接状态*/
	private int currentState=STATE_CLOSE;
	/**
	 * One-second tick timer, null whenever it is not running; addTimer relies on that null to
	 * avoid starting a second one.
	 */
	private Timer timer;
	private static final int MESSAGE_DEAL=1;
	private static final int CLOSE_CONNECT=2;
	/**
	 * Pending 60 s shutdown timer, set only by setCloseServer; it doubles as the token that a
	 * CLOSE_CONNECT message must match before it may close.
	 */
	private Timer closeServer;
	/**
	 * Set by setPing and cleared after every tick, so it tells whether a ping arrived during the
	 * last one-second window.
	 */
	private boolean isConnect;
	private RelativeLayout connectRl;
	private ScrollView scrollView;
	private LinearLayout recordConnectLl;
	private RelativeLayout connectSuccessRl;
	private TextView connectOpen;
	private TextView connectClose;
	private TextView connectSuccessStatusTv;
	private ImageView connectSuccessStatusIv;
	private TextView connectSuccessDescTv;
	private TextView connectSuccessNoticeTv;
	private TextView pcNameTv;
	private LinearLayout connectBreakDescLl;
	private TextView connectCreateTv;
	private TextView mobileMemoryTv;
	/**
	 * Consecutive ticks without a ping; reaching 3 switches to the broken state.
	 */
	private int failureCount=0;
	/**
	 * 0 for a PC connection and 1 for a web connection, as the record rows treat them;
	 * DEFAULT_CONNECT_TYPE while no type is active, which dealState restores on close.
	 */
	private int connectType;
	private String connectUrl;
	private AndServer mAndServer;
	private AndServerConnectHandler andServerConnectHandler;
	private AndServerPriPWHandler andServerPriPWHandler;
	private AndServerSysDayHandler serverSYSDayHandler;
	private AndServerUploadHandler andServerUploadHandler;
	private AndServerHeadImageHandler andServerHeadImageHandler;
	private AndServerOffLineHandler andServerOffLineHandler;
	private AndServerPingHandler andServerPingHandler;
	private AndServerSysDetailsHandler andServerSysDetailsHandler;
	private AndServerSysPicHandler andServerSysPicHandler;
	private AndServerSysDeletePicHandler andServerDeleteSysPicHandler;
	private AndServerPriDayHandler andServerPriDayHandler;
	private AndServerPriPicHandler andServerPriPicHandler;
	private AndServerPriDeletePicHandler andServerPriDeletePicHandler;
	private AndServerPriDetailsPicHandler andServerPriDetailsPicHandler;
	private AndServerSysDownLoadHandler andServerSysDownLoadHandler;
	private AndServerSysDownLoadInfoHandler andServerSysDownLoadInfoHandler;
	private AndServerPriDownLoadHandler andServerPriDownLoadHandler;
	private AndServerPriDownLoadInfoHandler andServerPriDownLoadInfoHandler;
	private AndServerStatistucsHandler andServerStatistucsHandler;
	/**
	 * Null when no user was logged in at construction; passed as-is to every server route handler
	 * and closed in destory.
	 */
	PrivacyAlbumDataHandler handler;
	public ConnectViewCtrl(BaseActivity pAct) {
		super(pAct); 
		parent = LayoutInflater.from(pAct).inflate(R.layout.connect_ctrl, null);
		context=pAct;
		// Only a user logged in when this view is built gets an album data handler; a later login
		// does not create one here.
		if(UserMgr.get().isLogin()) {
			handler=new PrivacyAlbumDataHandler(context, UserMgr.get().uInfo.userId);
		}
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		connectType=DEFAULT_CONNECT_TYPE;
		connectRl=(RelativeLayout) parent.findViewById(R.id.connect_rl);
		connectOpen=(TextView)parent.findViewById(R.id.connect_open);
		connectOpen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toCreateNewConnectActivity();
			}
		});
		scrollView=(ScrollView)parent.findViewById(R.id.connect_scroll_view);
		recordConnectLl=(LinearLayout)parent.findViewById(R.id.connect_record_ll);
		connectCreateTv=(TextView)parent.findViewById(R.id.connect_create);
		connectCreateTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toCreateNewConnectActivity();
			}
		});
		connectSuccessRl=(RelativeLayout)parent.findViewById(R.id.connect_success_rl);
		connectClose=(TextView)parent.findViewById(R.id.connect_success_close);
		connectClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeConnect();
			}
		});
		connectSuccessStatusTv=(TextView)parent.findViewById(R.id.connect_success_statusTv);
		connectSuccessStatusIv=(ImageView)parent.findViewById(R.id.connect_success_statusIv);
		connectSuccessDescTv=(TextView)parent.findViewById(R.id.connect_success_desc);
		connectSuccessNoticeTv=(TextView)parent.findViewById(R.id.connect_success_notice);
		pcNameTv=(TextView)parent.findViewById(R.id.connect_pc_name);
		connectBreakDescLl=(LinearLayout)parent.findViewById(R.id.connect_break_desc);
		mobileMemoryTv=(TextView)parent.findViewById(R.id.connect_mobile_memory);
		mobileMemoryTv.setText(context.getString(R.string.can_user_memory)+AppInfoMgr.get().getMemoryInfo()[1]);
		getConnectRecord();
		dealState();
	}
	/**
	 * Rebuilds infos from the stored JSON array, then redraws the record rows and the current
	 * state; each array element becomes one ConnectInfo via ConnectInfo.set.
	 */
	public void getConnectRecord(){
		// 获取连接记录
		SharedPreferences sp = OPOTools.getSharePreferences(context, 
				"device_data");
		String connectRecordString=sp.getString("connect_record", "");
		// Cleared first so that reloading replaces the list instead of appending duplicate
		// records.
		infos.clear();
		// A missing or empty entry leaves infos empty, so dealState in the closed state shows
		// connectOpen instead of connectCreateTv.
		if(!TextUtils.isEmpty(connectRecordString)){
			try {
				JSONArray array=new JSONArray(connectRecordString);
				for(int i=0;i<array.length();i++){
					JSONObject object=array.getJSONObject(i);
					ConnectInfo connectInfo=new ConnectInfo();
					connectInfo.set(object);
					infos.add(connectInfo);
				}
			} catch (JSONException e) {
				// A malformed element stops parsing there; records added before it stay in infos
				// and are still shown.
				e.printStackTrace();
			}
		}
		setRecordView();
		dealState();
	}
	List<ConnectInfo> infos=new ArrayList<ConnectInfo>();
	/**
	 * Created without a Looper argument, so messages run on the thread that built this view; the
	 * timer threads only post here.
	 */
	private Handler myHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			 if(msg.what==MESSAGE_DEAL){
				 // A ping since the last tick resets the miss count, otherwise it grows by one.
				 if(!isConnect){
					 failureCount=failureCount+1;
				 }else{
					 failureCount=0;
				 }
				 dealState();
				 // Cleared after each tick so one ping counts only for the window it arrived in.
				 isConnect=false;
				 // Example with no pings: the tick at 0 s gives a count of 1, the one at 1 s gives
				 // 2 and the one at 2 s gives 3, which breaks the connection and resets the count
				 // so a resumed session starts from zero.
				 if(failureCount>=3){
					 failureCount=0;
					 // The state is set and drawn before the tick timer is cancelled, so the
					 // broken view shows even though no further ticks arrive.
					 currentState=STATE_BREAK;
					 dealState();
					 cancelTime();
					 //中断 开始等待链接时长
					 setCloseServer();
				 }
			 }else if(msg.what==CLOSE_CONNECT){
				 // Only the shutdown that is still pending may close; a cancelled one is ignored.
				 if(msg.obj!=null && msg.obj==closeServer){
					 closeConnect();
				 }
			 }
		}
	};
	/**
	 * Opens ConnectActivity for result with request code 162, passing the record's connect type
	 * and its stored mac (empty for web records).
	 */
	private void toConnectActivity(int type,String mac){
		Intent intent=new Intent(context,ConnectActivity.class);
		intent.putExtra("connect_type", type);
		intent.putExtra("clientMac", mac);
		context.startActivityForResult(intent, 162);
		context.enterAnim();
	}
	/**
	 * Starts the server and sets connectType to 0 before opening the QR-code screen with request
	 * code 163.
	 */
	private void toConnectPCActivity(){
		connectFromPC();
		Intent intent=new Intent(context,ConnectQRCodeActivity.class);
		context.startActivityForResult(intent, 163);
		context.enterAnim();
	}
	/**
	 * Starts the server and sets connectType to 1 before opening the notice screen with request
	 * code 164.
	 */
	private void toConnectWebActivity(){
		connectFromWeb();
		Intent intent=new Intent(context,ConnectNoticeActivity.class);
		context.startActivityForResult(intent, 164);
		context.enterAnim();
	}
	/**
	 * Rebuilds one row per stored record and shows the last connection name, falling back to the
	 * connect_pc string when none is stored.
	 */
	private void setRecordView(){
		recordConnectLl.removeAllViews();
		SharedPreferences sharedPreferences=OPOTools.getSharePreferences(context, "device_data");
		pcNameTv.setText(sharedPreferences.getString("last_connect", context.getResources().getString(R.string.connect_pc)));
		for(int i=0;i<infos.size();i++){
			final ConnectInfo connectInfo=infos.get(i);
			// Records of the default type are never drawn as rows.
			if(connectInfo.type!=DEFAULT_CONNECT_TYPE){
				View view=LayoutInflater.from(context).inflate(R.layout.connect_record_item, null);
				RelativeLayout relativeLayout=(RelativeLayout)view.findViewById(R.id.connect_record_timeLL);
				TextView nameTv = (TextView)view.findViewById(R.id.connect_record_name);
				TextView timeTv= (TextView)view.findViewById(R.id.connect_record_time);
				TextView descTv= (TextView)view.findViewById(R.id.connect_record_desc);
				ImageView imageView=(ImageView)view.findViewById(R.id.connect_record_dot);
				timeTv.setText(connectInfo.time);
				nameTv.setText(connectInfo.name);
				// Types other than 0 and 1 keep the layout's own description text.
				switch(connectInfo.type){
				case 0://PC连接
					descTv.setText(R.string.connect_record_text2);
					break;
				case 1://网页连接
					descTv.setText(R.string.connect_record_text1);
					break;
				}
				// Tapping the dot opens the details screen; only PC records pass a mac.
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (connectInfo.type) {
						case 0:
							toConnectActivity(connectInfo.type,connectInfo.mac);
							break;
						case 1:
							toConnectActivity(connectInfo.type,"");
							break;
						default:
							break;
						}
					}
				});
				// Tapping the time area reconnects: it starts the server again and opens the
				// matching connection screen.
				relativeLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (connectInfo.type) {
						case 0:
							toConnectPCActivity();
							break;
						case 1:
							toConnectWebActivity();
							break;
						default:
							break;
						}
					}
				});
				recordConnectLl.addView(view);
			}
		}
	}
	/**
	 * 跳转到新连接页面
	 */
	private void toCreateNewConnectActivity(){
		Intent intent=new Intent(context,CreateNewConnectActivity.class);
		context.startActivity(intent);
		context.enterAnim();
	}
	/**
	 * startAndServer does nothing while a server is running, so switching between PC and web only
	 * changes connectType.
	 */
	public void connectFromPC(){
		startAndServer();
		connectType=0;
	}
	public void connectFromWeb(){
		startAndServer();
		connectType=1;
	}
	/**
	 * Saves a record for the active web-type connection and redraws the rows; for a PC connection
	 * or no active type it only reloads the stored records.
	 */
	private void setConnectRecord(){
		if(connectType != 0 && connectType != DEFAULT_CONNECT_TYPE){
			boolean isHavingSetting=false;
			for(final ConnectInfo connectInfo:infos){
				// Any existing record of the same type has its date refreshed instead of a new one
				// being added. Example: a type 1 record dated in an earlier month is rewritten
				// with today's date, and the list keeps its length.
				if(connectInfo.type==connectType){
					isHavingSetting=true;
				}
			}
			if(isHavingSetting){
				for(final ConnectInfo connectInfo:infos){
					if(connectInfo.type==connectType){
						// Seconds since the epoch, narrowed to int, formatted as month and day.
						connectInfo.time=OPOTools.convertTimeStamp2TimeStr((int)(System.currentTimeMillis()/1000), "MM月dd日");
					}
				}
			}else{
				ConnectInfo info=new ConnectInfo();
				info.type=connectType;
				info.time=OPOTools.convertTimeStamp2TimeStr((int)(System.currentTimeMillis()/1000), "MM月dd日");
				info.name="浏览器";
				infos.add(info);
			}
			// The whole list is written back, so the stored array always mirrors infos after this
			// step.
			SharedPreferences.Editor editor=OPOTools.getEditor(context, "device_data");
			if(infos.size()>0){
				JSONArray arr=new JSONArray();
				for(int i=0;i<infos.size();i++){
					JSONObject obj=infos.get(i).toJson();
					arr.put(obj);
				}
				editor.putString("connect_record", arr.toString());
			}else{
				editor.putString("connect_record", "");
			}
			// Marks the web connection as the last one, which dealState shows in the connected
			// status text and setRecordView in pcNameTv.
			editor.putString("last_connect", context.getString(R.string.connect_web));
			editor.commit();
			setRecordView();
		}else{
			getConnectRecord();
		}
	}
	/**
	 * 设置关闭service
	 */
	private void setCloseServer(){
		// The first run comes after 60 s and posts CLOSE_CONNECT, whose handling cancels the
		// timer, so the 60 s period never fires a second time. CLOSE_CONNECT then stops the server
		// and puts the view back in the closed state.
		final Timer shutdownTimer=new Timer();
		// Cancelling and nulling this field later (setPing, setConnect, closeConnect) makes an
		// already posted CLOSE_CONNECT fail the identity check in myHandler.
		closeServer=shutdownTimer;
		closeServer.schedule(new TimerTask() {
			@Override
			public void run() {
				
				// Posted so the server is stopped and this timer cancelled on the handler thread.
				Message message=new Message();
				message.what=CLOSE_CONNECT;
				message.obj=shutdownTimer;
				myHandler.sendMessage(message);
			}
		}, 60000L, 60000L);
	}
	/**
	 * 添加计时器，每隔1000毫秒执行
	 */
	private void addTimer(){
		if(timer!=null){
			return;
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
            @Override
            public void run() {
           	   // Runs on the timer thread and only posts the tick; the handler counts misses.
           	   Message message=new Message();
           	   message.what=MESSAGE_DEAL;
           	   myHandler.sendMessage(message);
            }
        }, 0L, 1000L);
	}
	/**
	 * Builds and launches a new server only when none exists or the current one stopped; every
	 * route handler is created fresh and given the context and album data handler.
	 */
	private void startAndServer() {
		if (mAndServer == null || !mAndServer.isRunning()) {
			AndServerBuild andServerBuild = AndServerBuild.create();
			andServerBuild.setPort(62907);
			
			andServerConnectHandler = new AndServerConnectHandler();
			andServerConnectHandler.setContext(context,handler);

			andServerPriPWHandler = new AndServerPriPWHandler();
			andServerPriPWHandler.setContext(context,handler);
			
			andServerPingHandler = new AndServerPingHandler();
			andServerPingHandler.setContext(context,handler);
			
			andServerOffLineHandler = new AndServerOffLineHandler();
			andServerOffLineHandler.setContext(context,handler);
			
			andServerHeadImageHandler = new AndServerHeadImageHandler();
			andServerHeadImageHandler.setContext(context,handler);
			
			andServerUploadHandler = new AndServerUploadHandler();
			andServerUploadHandler.setContext(context,handler);
			
			serverSYSDayHandler = new AndServerSysDayHandler();
			serverSYSDayHandler.setContext(context,handler);

			andServerSysPicHandler = new AndServerSysPicHandler();
			andServerSysPicHandler.setContext(context,handler);
			
			andServerDeleteSysPicHandler = new AndServerSysDeletePicHandler();
			andServerDeleteSysPicHandler.setContext(context,handler);
			
			andServerSysDetailsHandler=new AndServerSysDetailsHandler();
			andServerSysDetailsHandler.setContext(context,handler);
			
			andServerPriDeletePicHandler = new AndServerPriDeletePicHandler();
			andServerPriDeletePicHandler.setContext(context,handler);
			
			andServerPriDetailsPicHandler = new AndServerPriDetailsPicHandler();
			andServerPriDetailsPicHandler.setContext(context,handler);
			
			andServerPriPicHandler = new AndServerPriPicHandler();
			andServerPriPicHandler.setContext(context,handler);
			
			andServerPriDayHandler = new AndServerPriDayHandler();
			andServerPriDayHandler.setContext(context,handler);
			
			andServerSysDownLoadHandler = new AndServerSysDownLoadHandler();
			andServerSysDownLoadHandler.setContext(context,handler);
			
			andServerSysDownLoadInfoHandler = new AndServerSysDownLoadInfoHandler();
			andServerSysDownLoadInfoHandler.setContext(context,handler);
			
			andServerPriDownLoadHandler = new AndServerPriDownLoadHandler();
			andServerPriDownLoadHandler.setContext(context,handler);
			
			andServerPriDownLoadInfoHandler = new AndServerPriDownLoadInfoHandler();
			andServerPriDownLoadInfoHandler.setContext(context,handler);
			
			andServerStatistucsHandler = new AndServerStatistucsHandler();
			andServerStatistucsHandler.setContext(context,handler);
			
			// Each path is bound to one handler instance; the download paths end in "*" while the
			// other routes are plain paths.
			andServerBuild.add("ping",andServerPingHandler);

			andServerBuild.add("connect",andServerConnectHandler);
			
			andServerBuild.add("upload", andServerUploadHandler);
			
			andServerBuild.add("privPw", andServerPriPWHandler);
			
			andServerBuild.add("offline",andServerOffLineHandler);
			
			andServerBuild.add("headImage",andServerHeadImageHandler);

			andServerBuild.add("albums/sys/day",serverSYSDayHandler);
			
			andServerBuild.add("detail/sys",andServerSysDetailsHandler);
			
			andServerBuild.add("thumb/sys",andServerSysPicHandler);

			andServerBuild.add("delete/sys/pics",andServerDeleteSysPicHandler);
			
			andServerBuild.add("albums/secret/day",andServerPriDayHandler);
			
			andServerBuild.add("thumb/secret",andServerPriPicHandler);
			
			andServerBuild.add("detail/secret",andServerPriDetailsPicHandler);

			andServerBuild.add("delete/secret/pics",andServerPriDeletePicHandler);
			
			andServerBuild.add("download/sys/pics/*",andServerSysDownLoadHandler);
			
			andServerBuild.add("download/secret/pics/*",andServerPriDownLoadHandler);
			
			andServerBuild.add("download/sys/info",andServerSysDownLoadInfoHandler);
			
			andServerBuild.add("download/secret/info",andServerPriDownLoadInfoHandler);
			
			andServerBuild.add("statistics",andServerStatistucsHandler);
			mAndServer = andServerBuild.build();
			mAndServer.launch();
		}
	}
	/**
	 * Marks the current tick as answered. Only in the broken state does it also resume: it shows
	 * the connected view again and, if a shutdown is pending, cancels it and restarts the ticks.
	 */
	public void setPing(){
		isConnect=true;
		//已连接  中断
		if(currentState==STATE_BREAK){
			if(closeServer!=null){
				closeServer.cancel();
				closeServer=null;
				//开始计时器
				addTimer();
			}
			currentState=STATE_CONNECT;
			dealState();
		}
	}
	/**
	 * Called when a client connects: shows the connected view, starts ticking, cancels any pending
	 * shutdown, records a statistic and saves the connection record.
	 */
	public void setConnect(){
		currentState=STATE_CONNECT;
		//设置连接成功
		dealState();
		//开始计时器
		addTimer();
		connectSuccessNoticeTv.setText(UserMgr.get().getWebUrl());
		if(closeServer!=null){
			closeServer.cancel();
			closeServer=null;
		}
		ActionStat.privacyAlbumActionStat(context, 10016, "connect_phone", 1);
		//存此次连接记录
		setConnectRecord();
	}
	public void setOffLine(){
		closeConnect();
	}
	public void cancelTime(){
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
	}
	/**
	 * Stops the server, resets the ping flag, shows the closed view and stops both timers; a
	 * repeated call finds the fields already null and only redraws.
	 */
	public void closeConnect(){
		// 停止网络监听
		if (mAndServer!= null && mAndServer.isRunning()) {
			mAndServer.close();
			mAndServer=null;
		}
		// A server that is still referenced but no longer running is dropped after
		// setLooper(false), so the next startAndServer builds a new one.
		if (mAndServer!= null ) {
			mAndServer.setLooper(false);
			mAndServer=null;
		}
		isConnect=false;
		currentState=STATE_CLOSE;
		dealState();
		//关闭计时器
		cancelTime();
		if(closeServer!=null){
			closeServer.cancel();
			closeServer=null;
		}
		
	}

	@Override
	public View getView() {
		return parent;
	}
	
	/**
	 * 根据不同连接状态做出不同处理
	 */
	public void dealState(){
		switch (currentState) {
		case STATE_CLOSE:
			// Closing clears the active type and tells UserMgr the connection is gone.
			connectType=DEFAULT_CONNECT_TYPE;
			UserMgr.get().setIsConnect(false);
			connectRl.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.VISIBLE);
			connectSuccessRl.setVisibility(View.GONE);
			// With stored records the create button replaces the first-connection button.
			if(infos.size()>0){
				connectOpen.setVisibility(View.GONE);
				connectCreateTv.setVisibility(View.VISIBLE);
			}else{
				connectOpen.setVisibility(View.VISIBLE);
				connectCreateTv.setVisibility(View.GONE);
			}
			break;
		case STATE_CONNECT:
			connectRl.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
			connectBreakDescLl.setVisibility(View.GONE);
			connectSuccessRl.setVisibility(View.VISIBLE);
			connectSuccessNoticeTv.setVisibility(View.GONE);
			connectSuccessDescTv.setVisibility(View.VISIBLE);
			connectSuccessDescTv.setText(R.string.connect_success_desc);
			SharedPreferences sharedPreferences=OPOTools.getSharePreferences(context, "device_data");
			// Status text is the connect_success string followed by the stored last connection
			// name, or nothing if none is stored.
			connectSuccessStatusTv.setText(context.getResources().getString(R.string.connect_success)+sharedPreferences.getString("last_connect",""));
			connectSuccessStatusTv.setTextColor(context.getResources().getColor(R.color.main_color_one));
			connectSuccessStatusIv.setImageResource(R.drawable.bg_connect_success1);
			break;
		case STATE_BREAK:
			// The broken view keeps scrollView as the previous state left it and only shows the
			// break description.
			connectBreakDescLl.setVisibility(View.VISIBLE);
			connectRl.setVisibility(View.GONE);
			connectSuccessRl.setVisibility(View.VISIBLE);
			connectSuccessNoticeTv.setVisibility(View.GONE);
			connectSuccessDescTv.setVisibility(View.GONE);
			connectSuccessStatusTv.setText(R.string.connect_break);
			connectSuccessStatusTv.setTextColor(context.getResources().getColor(R.color.red));
			connectSuccessStatusIv.setImageResource(R.drawable.bg_connect_success3);
			break;
		}
	}

	@Override
	public void destory() {
		if(handler!=null){
			handler.close();
		}
		closeConnect();
	}
	
}
