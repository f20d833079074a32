/*
 * Four-digit PIN screen for entering the private album or, when opened with isFromSetting, for
 * confirming the app password before turning it off. A PrivacyPassWordAdapter grid collects digits
 * and reports the current length. That length drives four CheckBox indicators and the
 * cancel/remove label, and at length 4 getPassWord checks the entry. A wrong entry calls delayed,
 * whose thread waits 100 ms and posts message 1 to mHandler, which clears the entry on the main
 * thread. A correct album password starts PrivacyAlbumActivity with it as "pw". The title bar
 * button leads to CreatePassWordActivity instead, and its result is handled in onActivityResult.
 */
package com.android.opo.album.privacy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.login.UserMgr;
import com.android.opo.setting.SettingPrivacyActivity;
import com.android.opo.stat.ActionStat;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.OPOTools;

import java.io.Serializable;
import java.util.List;

public class PrivacyPassWordActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * Indicator boxes, one per digit, filled by initView from Ids in the same order.
	 */
	public CheckBox[] mImageViews = new CheckBox[4];
	private int[] Ids = { R.id.private_password_one, R.id.private_password_two,
			R.id.private_password_three, R.id.private_password_four };

	public TextView findPwdTv;
	public TextView cancelTv;
	private TextView statusTv;
	private GridView mGridView;

	public PrivacyPassWordAdapter mWordAdapter;

	public TitleBar1Controler titleBar4Controler;

	public int passwordLength;
	
	private boolean isFromSetting;
	private List<AlbumDoc> docs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.privacy_album_name);
		isFromSetting = getIntent().getBooleanExtra("isFromSetting", false);
		// Optional document list; when present it is passed on to the album or create screen, and
		// the upgrade call is skipped.
		docs = (List<AlbumDoc>) getIntent().getSerializableExtra("albumDoc");
		setContentView(R.layout.private_password_in);
		progressDialog = new OPOProgressDialog(this);
		initView();
	}

	PrivacyAlbumDataHandler handler;

	protected void initView() {
		titleBar4Controler = new TitleBar1Controler(this);
		titleBar4Controler.rightTxt.setText(R.string.create_new_privacy);
		titleBar4Controler.rightTxt
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						toCreatePassWord();
					}
				});
		handler = new PrivacyAlbumDataHandler(this,UserMgr.get().uInfo.userId);
		cancelTv = (TextView) findViewById(R.id.private_password_cancel);
		findPwdTv = (TextView) findViewById(R.id.private_password_findPwd);
		statusTv = (TextView) findViewById(R.id.private_password_status);

		if (!isFromSetting) {
			findPwdTv.setVisibility(View.VISIBLE);
		}else{
			statusTv.setText(R.string.setting_init_password);
		}

		findPwdTv.setOnClickListener(this);
		cancelTv.setOnClickListener(this);

		mGridView = (GridView) findViewById(R.id.private_password_gridView);

		mWordAdapter = new PrivacyPassWordAdapter(PrivacyPassWordActivity.this,
				false) {

			@Override
			protected void getPassWordLength(int length) {
				passwordLength = length;
				for (int i = 0; i < mImageViews.length; i++) {
					// Boxes 0 to length-1 are checked; for example, length 2 checks the first two
					// boxes and clears the last two.
					if (i <= length - 1) {
						mImageViews[i].setChecked(true);
					} else {
						mImageViews[i].setChecked(false);
					}
				}
				// Reaching four digits checks the entry right away.
				if(length == 4){
					getPassWord();
				}

				// With digits typed, the cancel text becomes a remove label; with none, it is
				// blanked.
				if(passwordLength > 0) {
					cancelTv.setText(R.string.remove_btn);
				}
				else{
					cancelTv.setText("");
				}
			}

		};

		mGridView.setAdapter(mWordAdapter);
		// Index 0 is the first digit's box, following the order of Ids.
		for (int i = 0; i < Ids.length; i++) {
			mImageViews[i] = (CheckBox) findViewById(Ids[i]);
		}
		cancelTv.setText("");
	}

	protected void getPassWord() {
		// From settings, the entry is compared with the app password: a match clears it and closes
		// the screen, and a mismatch resets the entry.
		if (isFromSetting) {
			if (UserMgr.get().getAppPwd().equals(
					mWordAdapter.getPassword())) {
				// to close password
				closeAppPassword();
				finish();
				exitAnim();
			} else {
				delayed();
			}
		} else {
			// Otherwise the entry must be a password that handler.exists recognises for this user.
			if (!handler.exists(mWordAdapter.getPassword())) {
				delayed();
			} else {
				// With a document list, the list goes along as "pic_list"; without one,
				// handler.upGrade runs with the password before the album opens.
				if(docs!=null){
					Intent intent = new Intent(this,PrivacyAlbumActivity.class);
					intent.putExtra("pw", mWordAdapter.getPassword());
					intent.putExtra("pic_list", (Serializable)docs);
					startActivity(intent);
					ActionStat.privacyAlbumActionStat(this, 10000, "privacy_album_enter", 1);
					finish();
					enterAnim();
				}else{
					Intent intent = new Intent(this, PrivacyAlbumActivity.class);
					handler.upGrade(mWordAdapter.getPassword());
					intent.putExtra("pw",mWordAdapter.getPassword());
					startActivity(intent);
					ActionStat.privacyAlbumActionStat(this, 10000, "privacy_album_enter", 1);
					finish();
					enterAnim();
				}
			}
		}
	}

	private void closeAppPassword() {
		SharedPreferences.Editor et = OPOTools.getEditor(this,
				"user_account");
		// The key is the user id followed by "app_password"; storing an empty string is how the
		// app password is turned off here.
		et.putString(UserMgr.get().uInfo.userId + "app_password", "");
		et.commit();
	}

	private OPOProgressDialog progressDialog;

	private int shareCurrentLength = 0;

	/**
	 * Shows an error toast, clears every indicator and the adapter's digits, and sets
	 * passwordLength to 0 so the cancel button acts as back again.
	 */
	protected void resetPwd() {
		OPOToast.show(R.drawable.ic_warning, R.string.error_password);
		passwordLength = 0;
		for (int i = 0; i < mImageViews.length; i++) {
			mImageViews[i].setChecked(false);
		}
		mWordAdapter.clearPassWord();
	}

	/**
	 * Created with the activity, so handleMessage runs on the main thread, where resetPwd may
	 * change views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				resetPwd();
				break;
			default:
				break;
			}
		};
	};

	// 短暂延迟后重置已输入的密码
	private void delayed() {
		// Sleeping on a separate thread keeps the main thread free during the 100 ms wait; an
		// interrupt prints the stack trace and skips the reset.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(100);
					Message message = new Message();
					message.what = 1;

					mHandler.sendMessage(message);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.private_password_findPwd:
			Intent intent = new Intent(PrivacyPassWordActivity.this,
					SettingPrivacyActivity.class);
			startActivity(intent);
			PrivacyPassWordActivity.this.enterAnim();
			break;
		case R.id.private_password_cancel:
			// With nothing typed, cancel leaves the screen; otherwise it removes a digit through
			// the adapter.
			if (0 == passwordLength) {
				onClickBack();
			}else {
				mWordAdapter.removePriacyPassWord();
			}
			break;
		default:
			break;
		}
	}

	private void toCreatePassWord() {
		Intent intent = new Intent(PrivacyPassWordActivity.this,
				CreatePassWordActivity.class);
		intent.putExtra("isCreate", true);
		// Request code 170 marks the case with a document list and 157 the case without one;
		// onActivityResult branches on these codes.
		if (docs != null) {
			intent.putExtra("albumDoc", (Serializable)docs);
			startActivityForResult(intent, 170);
		}else {
			startActivityForResult(intent, 157);
		}
		enterAnim();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For 157, the new password comes back as "pw" and the album opens with it; for 170, this
		// screen just closes.
		if((requestCode == 157)&&resultCode == RESULT_OK){
			Intent intent = new Intent(PrivacyPassWordActivity.this, PrivacyAlbumActivity.class);
			intent.putExtra("pw",data.getStringExtra("pw"));
			startActivity(intent);
			ActionStat.privacyAlbumActionStat(this, 10000, "privacy_album_enter", 1);
			finish();
			enterAnim();
		}else if(requestCode == 170&&resultCode == RESULT_OK){
			finish();
			exitAnim();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the data handler opened in initView.
		handler.close();
	}
}
