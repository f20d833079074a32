/*
 * Lets the user pick a web or PC connection: each choice broadcasts an action
 * ("act.home.connect.web" or "act.home.connect.pc") and then opens the notice or QR-code screen
 * for result. A RESULT_OK result closes this screen; a cancelled one broadcasts "act.home_offline"
 * instead.
 */
package com.android.opo.connect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.ui.TitleBar1Controler;

public class CreateNewConnectActivity extends BaseActivity implements View.OnClickListener {
	
	TextView webTv;
	TextView pcTv;
	TextView downloadTv;
	
	private TitleBar1Controler titleBar1Ctrler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.connect_send);
		setContentView(R.layout.create_new_connect);
		titleBar1Ctrler=new TitleBar1Controler(this);
		initView();
	}
	private void initView(){
		webTv=(TextView)findViewById(R.id.connect_web);
		pcTv=(TextView)findViewById(R.id.connect_pc);
		downloadTv=(TextView)findViewById(R.id.connect_download_url);
		downloadTv.setText(getString(R.string.connect_download));
		webTv.setOnClickListener(this);
		pcTv.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.connect_web:
			Intent intent=new Intent(CreateNewConnectActivity.this,ConnectNoticeActivity.class);
			// The broadcast is sent before the next screen starts, so the receiver can start the
			// server while that screen opens.
			Intent webIntent=new Intent("act.home.connect.web");
			sendBroadcast(webIntent);
			startActivityForResult(intent, 164);
			enterAnim();
			break;
		case R.id.connect_pc:
			Intent intent2=new Intent(CreateNewConnectActivity.this,ConnectQRCodeActivity.class);
			Intent pcIntent=new Intent("act.home.connect.pc");
			sendBroadcast(pcIntent);
			startActivityForResult(intent2, 163);
			enterAnim();
			break;
		default:
			break;
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code is handled the same way; only the result code decides.
		if(resultCode==RESULT_OK){
			finish();
			exitAnim();
		}else if(resultCode==RESULT_CANCELED){
			Intent pcIntent=new Intent("act.home_offline");
			sendBroadcast(pcIntent);
		}
	};
	
}
