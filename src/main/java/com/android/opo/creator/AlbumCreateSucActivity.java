/*
 * Shows the result screen after an album is created, with three actions: open the member list to
 * invite friends, share an invite code to WeChat, or hand the album id and name back to the
 * caller. The invite code is fetched from the server at most once per screen instance. The first
 * WeChat tap requests it, stores it in code and shares it; later taps share the stored code
 * directly. progressDialog is reused for both the code request and the WeChat launch, and onResume
 * checks its message to tell the two apart.
 */
package com.android.opo.creator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.group.GenInvitedCodeRH;
import com.android.opo.album.group.GroupAlbum;
import com.android.opo.album.group.GroupAlbumListActivity;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.umengshare.PlatformActionUIHandler;
import com.android.opo.umengshare.UmengUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.DeviceConfig;

public class AlbumCreateSucActivity extends BaseActivity implements View.OnClickListener{
	private TitleBar1Controler titleBarCtrl;
	private TextView txtAlbumName;
	private TextView txtInviteFriend;
	private TextView txtInviteWXFriend;
	private Button btnUpload;
	private GroupAlbum album;
	/**
	 * Invite code stored after the first successful request; it stays null until then, which sends
	 * the WeChat tap through generateCode.
	 */
	private String code;
	private OPOProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.create_success);
		setContentView(R.layout.create_album_success);
		titleBarCtrl = new TitleBar1Controler(this);
		// The caller must pass a GroupAlbum under "album"; without it album is null and reading
		// its name below throws a NullPointerException.
		album = (GroupAlbum) getIntent().getSerializableExtra("album");
		txtAlbumName = (TextView) findViewById(R.id.album_name);
		txtAlbumName.setText(album.name);
		txtInviteFriend = (TextView) findViewById(R.id.invite_friend);
		txtInviteFriend.setOnClickListener(this);

		txtInviteWXFriend = (TextView) findViewById(R.id.invite_wx_friend);
		txtInviteWXFriend.setOnClickListener(this);

		btnUpload = (Button) findViewById(R.id.upload_pic_btn);
		btnUpload.setOnClickListener(this);
		progressDialog = new OPOProgressDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.invite_friend: 
			toAddMemberActivity();
			break;
		case R.id.invite_wx_friend:
			if(!TextUtils.isEmpty(code)){
				shareCodeToWX();
			}else{
				generateCode();
			}
			break;
		case R.id.upload_pic_btn:
	        Intent intent = new Intent();
	        intent.putExtra("albumId", album.id);
	        intent.putExtra("albumName", album.name);
			// Hands the album id and name back to the activity that started this one, then closes
			// this screen.
			setResult(RESULT_OK, intent);
			onClickBack();
			break;
		}
	}
	
	private void toAddMemberActivity() {
		Intent createAlbumIntent = new Intent(this,
				GroupAlbumListActivity.class);
		createAlbumIntent.putExtra("album", album);
		startActivityForResult(createAlbumIntent,128);
		enterAnim();
	}
	
	private void generateCode(){
		progressDialog.setMessage(R.string.loading_dialog_msg).show();
		final GenInvitedCodeRH rh = new GenInvitedCodeRH(this, album.id, 0);
		OPORequest request = new OPORequest(rh,
				new Response.Listener<RequestHandler>() {

					@Override
					public void onResponse(RequestHandler response) {
						progressDialog.dismiss();
						if(!TextUtils.isEmpty(rh.failReason)){
							OPOToast.show(R.drawable.ic_warning, rh.failReason);
						}else{
							code = rh.code;
							shareCodeToWX();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i(TAG,"onErrorResponse:  +generateCode");
						OPOToast.show(R.drawable.ic_warning, R.string.net_error);
						progressDialog.dismiss();
					}
				});
		GlobalXUtil.get().sendRequest(request, TAG);
	}
	
	private void shareCodeToWX(){
		String title = getString(R.string.share_invite_code_title);
		String content = getString(R.string.share_invite_code_desc,code);
		// The code fills the key query parameter of the invite page link shared to WeChat.
		String url = String.format("http://invite.example/opoweb/invitation/index.html?key=%s", code);
		// onResume looks for this message to tell that the dialog belongs to the WeChat launch;
		// the dialog itself is only shown once the share callback reaches onStart.
		progressDialog.setMessage(R.string.launch_wechat_client);
		Bitmap bitmap = BitmapFactory.decodeResource(DeviceConfig.context.getResources(), R.drawable.ic_launcher);
		UmengUtil.shareUrl(this, SHARE_MEDIA.WEIXIN, title, content, url, "", bitmap,new PlatformActionUIHandler() {
			
			@Override
			protected void onStart() {
				progressDialog.show();
			}
			
			@Override
			protected void onCancel(Object e) {
				progressDialog.dismiss();
			}
			
			@Override
			protected void onError(Object e) {
				progressDialog.dismiss();
			}
			
			@Override
			protected void onSuccess(Object e) {
				progressDialog.dismiss();
				OPOToast.show(R.drawable.ic_succeed, R.string.share_success);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Back from WeChat: drop the dialog shown while launching it
		if(progressDialog.getMessage().equals(getString(R.string.launch_wechat_client))){
			progressDialog.dismiss();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any pending invite-code request tagged with this activity's TAG, so its
		// callbacks do not run against the destroyed screen.
		GlobalXUtil.get().cancelRequest(TAG);
	}
}
