/*
 * Settings screen for one private album received as the "album" intent extra. Three rows open the
 * rename, change-password and change-email screens with request codes 158, 159 and 160.
 * onActivityResult copies the returned value into the album and saves it through
 * PrivacyAlbumDataHandler, with insert or, for a changed password, resetPassword. Going back
 * returns the edited album as "album" with RESULT_OK, and the handler is closed in onDestroy.
 */
package com.android.opo.album.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.login.UserMgr;
import com.android.opo.ui.TitleBar1Controler;

public class PrivacyAlbumSettingActivity extends BaseActivity implements
		View.OnClickListener {

	private TitleBar1Controler mTitleBar1Controler;

	RelativeLayout nameRl;
	RelativeLayout pwdRl;
	RelativeLayout emailRl;
	PrivacyAlbumDataHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.privacy_setting);
		// Must be read before initView, which dereferences album.name.
		album = (PrivacyAlbum) getIntent().getSerializableExtra("album");
		setContentView(R.layout.privacy_album_setting);
		initView();
	}

	private void initView() {
		mTitleBar1Controler = new TitleBar1Controler(this);

		nameRl = (RelativeLayout) findViewById(R.id.privacy_album_setting_name_rl);
		pwdRl = (RelativeLayout) findViewById(R.id.privacy_album_setting_change_pwd_rl);
		emailRl = (RelativeLayout) findViewById(R.id.privacy_album_setting_emails_rl);
		handler = new PrivacyAlbumDataHandler(this, UserMgr.get().uInfo.userId);
		nameRl.setOnClickListener(this);
		pwdRl.setOnClickListener(this);
		emailRl.setOnClickListener(this);

		nameTv = (TextView) findViewById(R.id.privacy_album_setting_name);
		// A null name is replaced by an empty string in the album object itself, so the album is
		// passed on later with that value.
		if(album.name==null){
			album.name="";
		}
		nameTv.setText(album.name);

	}

	private PrivacyAlbum album; // PrivacyAlbum object passed in through the intent

	TextView nameTv;

	public void onClick(View view) {
		Intent intent;
		// Each row starts its screen for a result; the request code (158 name, 159 password, 160
		// email) selects the branch in onActivityResult.
		switch (view.getId()) {
		case R.id.privacy_album_setting_name_rl:
			intent = new Intent(PrivacyAlbumSettingActivity.this,
					PrivacyAlbumChangeNameActivity.class);
			intent.putExtra("album", album);
			startActivityForResult(intent, 158);
			break;
		case R.id.privacy_album_setting_change_pwd_rl:
			intent = new Intent(this, CreatePassWordActivity.class);
			intent.putExtra("changePwd", true);
			intent.putExtra("isCreate", false);
			// The new password is read back from the "changePwd" extra when request 159 returns.
			startActivityForResult(intent, 159);
			break;
		case R.id.privacy_album_setting_emails_rl:
			intent = new Intent(this, PrivacyAlbumChangeEmailActivity.class);
			intent.putExtra("album", album);
			startActivityForResult(intent, 160);
			break;

		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 158
				&& resultCode == RESULT_OK) {
			// data is read only after RESULT_OK; the new name is shown at once and the whole album
			// is saved with insert.
			String name = data.getStringExtra("name");
			album.name = name;
			nameTv.setText(album.name);
			handler.insert(album);
		} else if (requestCode == 159
				&& resultCode == RESULT_OK) {
			String newPwd = data.getStringExtra("changePwd");
			String oldPwd = album.password;
			// Only a different password leads to resetPassword, which receives both the old and
			// the new value. album.password is updated first, so the album passed in already holds
			// the new one.
			if (!newPwd.equals(oldPwd)) {
				album.password = newPwd;
				handler.resetPassword(oldPwd, newPwd, album);
			}
		} else if (requestCode==160&&resultCode==RESULT_OK){
			String email = data.getStringExtra("email");
			album.email = email;
			// The email change is saved the same way as a rename, by inserting the whole album.
			handler.insert(album);
		}

	}

	/**
	 * Returns the album, including any edits made here, under "album" with RESULT_OK.
	 */
	public void onClickBack() {
		Intent intent = new Intent();
		intent.putExtra("album", album);
		setResult(RESULT_OK, intent);
		finish();
		exitAnim();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the data handler opened in initView.
		handler.close();
	}
	

}
