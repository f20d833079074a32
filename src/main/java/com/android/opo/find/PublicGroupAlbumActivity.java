/*
 * Shows a public group album through GroupAlbumActivity while gating member-only actions. isMember
 * treats a user type of -1 as an outsider, and outsiders see a join button in place of the bottom
 * menu. Taking or uploading a photo first opens a confirm dialog whose right button joins.
 * joinInAlbum sends JoinAlbumRH and, on success, records membership on the album, swaps in the
 * bottom menu and broadcasts a home album refresh.
 */
package com.android.opo.find;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.group.GroupAlbum;
import com.android.opo.album.group.GroupAlbumActivity;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.stat.ActionStat;
import com.android.opo.ui.dialog.OPOConfirmDialog;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class PublicGroupAlbumActivity extends GroupAlbumActivity {
	private OPOProgressDialog progressDialog;
	private LinearLayout bottomBtn;
	private OPOConfirmDialog confirmDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new OPOProgressDialog(this).setMessage(R.string.loading_dialog_msg);
		// The title area is made inert here: its arrow is hidden and its click listener removed.
		tcArrowImg.setVisibility(View.INVISIBLE);
		tcParent.setOnClickListener(null);
		bottomBtn = (LinearLayout) findViewById(R.id.bottom_btn);
		bottomBtn.setOnClickListener(this);
		confirmDialog = new OPOConfirmDialog(this).setMessage(R.string.pls_join_album);
		confirmDialog.setButton(R.string.cancel, R.string.ensure, new OPOConfirmDialog.OnBtnClickListener() {
			
			@Override
			public void onRightBtnClick() {
				joinInAlbum();
			}
			
			@Override
			public void onLeftBtnClick() {
			}
		});
		if(isMember()){
			bottomBtn.setVisibility(View.INVISIBLE);
			bottomMenuParent.setVisibility(View.VISIBLE);
		}else{
			bottomBtn.setVisibility(View.VISIBLE);
			bottomMenuParent.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The join button joins straight away, without the confirm dialog that the photo actions
		// use.
		case R.id.bottom_btn:
			joinInAlbum();
			break;
		}
	}
	
	@Override
	protected void setStat() {
		ActionStat.privacyAlbumActionStat(this, 10015, "open_public_album", 1);
	}
	
	@Override
	protected boolean isAlwayHideNotice() {
		return true;
	}
	@Override
	protected boolean isMember() {
		return getUserType() != -1;
	}
	
	private void joinInAlbum(){
		progressDialog.show();
		// Cancelling the progress dialog cancels all requests sent under this activity's TAG; the
		// listener is installed again on each join attempt.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				GlobalXUtil.get().cancelRequest(TAG);
				progressDialog.setOnCancelListener(null);
			}
		});
		final JoinAlbumRH rh = new JoinAlbumRH(this, album.id);
		OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>(){

			@Override
			public void onResponse(RequestHandler response) {
				progressDialog.dismiss();
				if(!TextUtils.isEmpty(rh.failReason)){
					OPOToast.show(R.drawable.ic_warning, rh.failReason);
				}else{
					ActionStat.privacyAlbumActionStat(PublicGroupAlbumActivity.this, 10011, "join_album", 1);
					OPOToast.show(R.drawable.ic_succeed, R.string.join_album_success);
					// On success the album's userType becomes 0, initReceiver runs before the
					// bottom menu shows, and receivers of act.home.album.refresh are notified.
					bottomBtn.setVisibility(View.GONE);
					((GroupAlbum)album).userType = 0;
					(PublicGroupAlbumActivity.this).initReceiver();
					bottomMenuParent.setVisibility(View.VISIBLE);
					sendBroadcast(new Intent("act.home.album.refresh"));
				}
			}
			
		}, new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				// A network error only dismisses and toasts, so the join button stays visible for
				// a retry.
				progressDialog.dismiss();
				OPOToast.show(R.drawable.ic_warning, R.string.net_error);
			}
			
		});
		GlobalXUtil.get().sendRequest(request, TAG);
	}

	@Override
	protected void toTakePhoto() {
		// Non-members are asked to join first; the inherited action runs only for members.
		if(!isMember()){
			confirmDialog.show();
		}else{
			super.toTakePhoto();
		}
	}
	
	@Override
	protected void toUploadPicture() {
		if(!isMember()){
			confirmDialog.show();
		}else{
			super.toUploadPicture();
		}
	}
	
}
