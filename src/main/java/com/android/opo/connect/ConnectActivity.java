/*
 * Guides the user through setting up a new PC connection (connect_type 0) or web connection (1),
 * adjusting the title and the first instruction texts to match. The connect button broadcasts the
 * chosen kind and opens the QR-code or notice screen for a result. The delete button removes the
 * saved record matching this type and MAC from a JSON array in SharedPreferences, then returns
 * RESULT_OK. The screen closes on a connect_success or act.home.ping broadcast, or when the child
 * screen returns RESULT_OK; RESULT_CANCELED instead broadcasts act.home_offline.
 */
package com.android.opo.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.util.OPOTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectActivity extends BaseActivity implements View.OnClickListener {

	private TextView[] tvs;
	private TextView connectTv;
	private TextView deleteTv;
	/**
	 * tvs is filled in this order, so tvs[0] is tv1 and tvs[1] is tv2, the line hidden for web
	 * connections.
	 */
	private int[] IDS = new int[] { R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6 };
	private int connect_type = 0;// 0表示电脑连接，1表示WEB连接
	private String mac = "";
	private TitleBar1Controler titleBar1Ctrler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connect_type = getIntent().getIntExtra("connect_type", 0);
		mac = getIntent().getStringExtra("clientMac");
		if(connect_type == 1){
			this.setTitle(R.string.create_new_connect_web);
		}else{
			this.setTitle(R.string.create_new_connect_pc);
		}
		setContentView(R.layout.connect);
		initView();
	}

	private void initView() {
		titleBar1Ctrler = new TitleBar1Controler(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("connect_success");
		filter.addAction("act.home.ping");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(receiver, filter);

		connectTv = (TextView) findViewById(R.id.connectTv);
		deleteTv = (TextView) findViewById(R.id.deleteTv);
		connectTv.setOnClickListener(this);
		deleteTv.setOnClickListener(this);

		tvs = new TextView[IDS.length];
		for (int i = 0; i < IDS.length; i++) {
			tvs[i] = (TextView) findViewById(IDS[i]);
		}

		if (connect_type == 1) {
			tvs[1].setVisibility(View.GONE);
			tvs[0].setText(R.string.create_new_connect_web1);
		} else {
			tvs[1].setVisibility(View.VISIBLE);
			tvs[0].setText(R.string.create_new_connect_pc1);
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("connect_success")) {
				finish();
				exitAnim();
			} else if (action.equals("act.home.ping")) {
				finish();
				exitAnim();
			}
		}
	};

	/**
	 * 删除记录
	 */
	private void deleteRecord() {
		// 获取记录
		String content = OPOTools.getSharePreferences(ConnectActivity.this,"device_data").getString("connect_record", "");
		// Keeps every record whose type or MAC differs, e.g. with connect_type 0 and MAC A, saved
		// records {0,A} and {1,A} leave only {1,A}. If parsing fails partway, only the entries
		// read before the failure are written back.
		List<ConnectInfo> list = new ArrayList<ConnectInfo>();
		if (!TextUtils.isEmpty(content)) {
			try {
				JSONArray arr = new JSONArray(content);
				for (int i = 0; i < arr.length(); i++) {
					JSONObject json = arr.getJSONObject(i);
					ConnectInfo info = new ConnectInfo();
					info.set(json);
					if(info.type != connect_type || !TextUtils.equals(info.mac, mac)){
						list.add(info);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		SharedPreferences.Editor editor = OPOTools.getEditor(ConnectActivity.this,"device_data");
		// An empty result is stored as an empty string, which makes the next read skip parsing.
		if(list.size()>0)
		{
			JSONArray arr = new JSONArray();
			for(int i = 0;i<list.size();i++){
				JSONObject obj = list.get(i).toJson();
				arr.put(obj);
			}
			editor.putString("connect_record", arr.toString());
		}else{
			editor.putString("connect_record", "");
		}
		editor.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.deleteTv:// 删除记录,并返回确认窗口
			deleteRecord();
			setResult(RESULT_OK);
			finish();
			exitAnim();
			break;
		case R.id.connectTv:// 键连接
			switch (connect_type) {
			case 0:
				Intent intent = new Intent(ConnectActivity.this,ConnectQRCodeActivity.class);
				Intent pcIntent = new Intent("act.home.connect.pc");
				sendBroadcast(pcIntent);
				startActivityForResult(intent, 163);
				enterAnim();
				break;
			case 1:
				Intent intent1 = new Intent(ConnectActivity.this,ConnectNoticeActivity.class);
				Intent webIntent = new Intent("act.home.connect.web");
				sendBroadcast(webIntent);
				startActivityForResult(intent1, 164);
				enterAnim();
				break;
			default:
				break;
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 163 and 164 are handled alike; result codes other than OK and CANCELED are
		// ignored.
		if (resultCode == RESULT_OK) {// 成功建立连接,本页面也需要销毁
			finish();
			exitAnim();
		} else if (resultCode == RESULT_CANCELED) {// 未成功建立连接
			Intent pcIntent = new Intent("act.home_offline");
			sendBroadcast(pcIntent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

}
