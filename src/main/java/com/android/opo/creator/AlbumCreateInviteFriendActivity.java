/*
 * Adds an invite action to the inherited group-album member list. Tapping the title bar's right
 * text sends the album id and the user ids from getInviteUserIds in one request. On success the
 * screen closes and broadcasts the album under "act.home.create.album". A server fail reason or a
 * network error is shown as a warning toast instead.
 */
package com.android.opo.creator;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.group.GroupAlbumListActivityV2;
import com.android.opo.album.group.SendInvitationRH;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPOToast;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class AlbumCreateInviteFriendActivity extends GroupAlbumListActivityV2{

	@Override
	protected void setTitleBar1Controler() {
		super.setTitleBar1Controler();
		// Runs after the parent has set up the title bar, so this listener replaces any click
		// handler the parent put on the right text.
		titleBar1Controler.rightTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				inviteFriendRequest();
			}
		});
	}
	
	private void inviteFriendRequest(){
		final SendInvitationRH rh = new SendInvitationRH(this,groupAlbum.id,getInviteUserIds());
		OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

			@Override
			public void onResponse(RequestHandler response) {
				progressDialog.dismiss();
				// A non-empty failReason from the handler means the server refused the invitation;
				// an empty one counts as success.
				if(!TextUtils.isEmpty(rh.failReason)){
					OPOToast.show(R.drawable.ic_warning, rh.failReason);
				}else{
					onClickBack();
					Intent intent = new Intent("act.home.create.album");
					intent.putExtra("album",groupAlbum);
					sendBroadcast(intent);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				OPOToast.show(R.drawable.ic_warning, R.string.net_error);
			}
		});
		GlobalXUtil.get().sendRequest(request,TAG);
	}
}
