/*
 * Shows an album's name and an invitation code for it, and shares a link built from that code to
 * WeChat. onCreate reads an Event from the "event" extra and requests a code straight away. The
 * share button shares at once when a code is held; otherwise it requests one and shares when the
 * request succeeds. Loading and sharing use the same progress dialog, and its message tells
 * onResume whether a WeChat launch is pending.
 */
package com.android.opo.list;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.wechat.friends.Wechat;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.home.Event;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.umengshare.PlatformActionUIHandler;
import com.android.opo.sharesdk.WeChatUtil;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.img.RoundedImageView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GenInvitedCodeActivity extends BaseActivity {

	private TitleBar1Controler titleBarCtrler;

	private RoundedImageView imgAlbumCover;
	private TextView txtAlbumName;
	private TextView txtInvitedCode;

	private Button shareCodeBtn;
	
	private Event event;

	private OPOProgressDialog progressDialog;

	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.share_invitation_code);
		setContentView(R.layout.generate_invite_code);
		
		// The share SDK is set up here, before any share can be triggered.
		GlobalXUtil.initShareSDK(this);
		
		titleBarCtrler = new TitleBar1Controler(this);

		txtInvitedCode = (TextView) findViewById(R.id.invitation_code_txt);

		imgAlbumCover = (RoundedImageView) findViewById(R.id.album_cover);
		txtAlbumName = (TextView) findViewById(R.id.album_name);
		progressDialog = new OPOProgressDialog(this);

		event = (Event) getIntent().getSerializableExtra("event");

		// The cover slot shows the logged-in user's avatar, not an album image.
		ImageLoader.getInstance().displayImage(UserMgr.get().uInfo.header.url, imgAlbumCover);
		txtAlbumName.setText(event.name);
		
		shareCodeBtn = (Button)findViewById(R.id.share_invitation_code_btn);
		shareCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// code stays empty until a request succeeds, so a tap before then, or after a
				// failed request, fetches a new code and shares it in one step.
				if(!TextUtils.isEmpty(code)) {
					shareCodeToWX();
				}else {
					generateCode(true);
				}
			}
		});
		
		generateCode(false);
	}

	/**
	 * isShareQuick is true only on the button path; the first call from onCreate just shows the
	 * code.
	 */
	private void generateCode(final boolean isShareQuick) {
		progressDialog.setMessage(R.string.loading_dialog_msg).show();

		GenInvitedCodeRH rh = new GenInvitedCodeRH(this,
				event.id);
		OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
			@Override
			public void onResponse(RequestHandler response) {
				progressDialog.dismiss();
				if (!TextUtils.isEmpty(rh.failReason)) {
					OPOToast.show(R.drawable.ic_warning, rh.failReason);
				} else {
					code = rh.code;
					txtInvitedCode.setText(rh.code);
					if(isShareQuick) {
						shareCodeToWX();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				OPOToast.show(R.drawable.ic_warning, R.string.net_error);
				progressDialog.dismiss();
			}
		});
		GlobalXUtil.get().sendRequest(request);
	}
	
	private void shareCodeToWX(){
		String title = getString(R.string.share_invite_code_title);
		// Both the description and the link embed code, which both callers have already made
		// non-empty.
		String desc = getString(R.string.share_invite_code_desc, code);
		String link = String.format("http://opo.example/opoweb/invitation/index.html?key=%s", code);

		// Only the message is set here; the dialog is shown when the share reports onStart. The
		// message also marks a pending launch for onResume to check.
		progressDialog.setMessage(R.string.launch_wechat_client);

		WeChatUtil.shareURL(Wechat.NAME, title, desc, link, BitmapFactory.decodeResource(
				getResources(), R.drawable.ic_launcher), new PlatformActionUIHandler() {
					@Override
					protected void onStart() {
						progressDialog.show();
					}
					@Override
					protected void onCancel(Object data) {
						progressDialog.dismiss();
					}
					@Override
					protected void onError(Object data) {
						progressDialog.dismiss();
					}
					@Override
					protected void onSuccess(Object data) {
						progressDialog.dismiss();
						OPOToast.show(R.drawable.ic_succeed, R.string.share_success);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Returning from the WeChat client: drop the "launching" dialog
		if(progressDialog.getMessage().equals(getString(R.string.launch_wechat_client))) {
			progressDialog.dismiss();
		}
	}
}
