/*
 * Waits on a notice screen for a connection to complete. It closes with RESULT_OK when a
 * "connect_success" or "act.home.ping" broadcast arrives and with RESULT_CANCELED on back. On
 * start it reads the saved key and tid from the "user_account" preferences and sends them in a
 * TransmissionRh request to this device's IP on port 62907. A successful reply refreshes the
 * logged-in user's key, tid and web URL and displays the URL. The receiver registered in initView
 * is unregistered in onDestroy, so the two calls must stay paired.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.pc.TransmissionRh;
import com.android.opo.login.UInfo;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ConnectNoticeActivity extends BaseActivity {
	private ImageView backIv;
	String key;
	int tid;
	private TextView tidTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusColor(R.color.title_bar_login_color);
		setContentView(R.layout.connect_notice);
		initView();
	}

	private void initView() {
		backIv = (ImageView) findViewById(R.id.back_Iv);
		backIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickBack();
			}
		});
		tidTv = (TextView) findViewById(R.id.connect_notice_tid);
		SharedPreferences preferences = OPOTools.getSharePreferences(this,
				"user_account");
		key = preferences.getString("key", "");
		// The defaults "" and 0 are sent as they are when nothing has been saved yet.
		tid = preferences.getInt("tid", 0);
		getKey();
		IntentFilter filter = new IntentFilter();
		filter.addAction("connect_success");
		filter.addAction("act.home.ping");
		registerReceiver(receiver, filter);
	}

	@Override
	public void onClickBack() {
		setResult(RESULT_CANCELED);
		finish();
		exitAnim();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both actions finish with RESULT_OK, so the caller cannot tell which broadcast
			// arrived.
			if (action.equals("connect_success")) {
				ConnectNoticeActivity.this.setResult(RESULT_OK);
				finish();
				exitAnim();
			} else if (action.equals("act.home.ping")) {
				ConnectNoticeActivity.this.setResult(RESULT_OK);
				finish();
				exitAnim();
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void getKey() {
		final TransmissionRh rh = new TransmissionRh(this, String.format(AppInfoMgr.get().getIP() + ":62907")
				, tid, key);
		OPORequest req = new OPORequest(rh, new Response.Listener<RequestHandler>() {
			@Override
			public void onResponse(RequestHandler response) {
				// A non-empty failReason marks a rejected reply even though Volley delivered a
				// response.
				if (!TextUtils.isEmpty(rh.failReason)) {
					OPOToast.show(R.drawable.ic_warning, rh.failReason);
				} else {
					UInfo info = UserMgr.get().uInfo;
					info.key = rh.key;
					info.tid = rh.tid;
					// Seconds since the epoch; for example, 1500000000123 ms becomes 1500000000.
					info.refreshTimeKey = (int) (System.currentTimeMillis() / 1000);
					// The shared UInfo is changed in place and then passed to login.
					UserMgr.get().login(info);
					UserMgr.get().setWebUrl(rh.webUrl);
					tidTv.setText(rh.webUrl);
				}
			}
		}, new Response.ErrorListener() {
			// Network errors are shown as a toast. The page keeps waiting for a broadcast.
			@Override
			public void onErrorResponse(VolleyError error) {
				OPOToast.show(R.drawable.ic_warning, R.string.net_error);
			}
		});
		GlobalXUtil.get().sendRequest(req);
	}

}
