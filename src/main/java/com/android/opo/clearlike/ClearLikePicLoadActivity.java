/*
 * Shows a looping loading animation and the running count of identified pictures, and refreshes
 * the count each time an "act.clear.like.pic.identify" broadcast arrives. Once UserMgr reports
 * that identification is no longer running, it opens ClearLikePicActivity and finishes itself.
 */
package com.android.opo.clearlike;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.login.UserMgr;
import com.android.opo.ui.TitleBar1Controler;

public class ClearLikePicLoadActivity extends BaseActivity{
	
	private ImageView imageView;
	
	private TextView countTv;
	
	AnimationDrawable anim ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.assistant_clear_pic);
		setContentView(R.layout.clear_like_pic_load);
		// Registered before initView because setCountTv may already finish the activity there, and
		// onDestroy always unregisters this receiver.
		registerReceiver(receiver, new IntentFilter("act.clear.like.pic.identify"));
		initView();
	}
	
	private void initView() {
		new  TitleBar1Controler(this);
		countTv = (TextView) findViewById(R.id.countTv);
		imageView = (ImageView) findViewById(R.id.loading_Iv);
		imageView.setBackgroundResource(R.drawable.clear_like_pic_loading);
		anim = (AnimationDrawable) imageView.getBackground();
		setCountTv();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Started on focus rather than in onCreate, so the frame animation runs once it is
		// attached to a visible window.
		anim.start() ;
	}
	
	private void setCountTv(){
		// A failure while reading the count is ignored and leaves the previous text in place.
		try {
			countTv.setText(ClearLikePicData.get().identifySize + "");
		} catch (Exception e) {
		}
		if(!UserMgr.get().isIdentify()){
			Intent i = new Intent(ClearLikePicLoadActivity.this,ClearLikePicActivity.class);
			startActivity(i);
			enterAnim();
			finish();
		}
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setCountTv();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		anim.stop();
		unregisterReceiver(receiver);
	}
	

}
