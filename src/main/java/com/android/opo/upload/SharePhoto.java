package com.android.opo.upload;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPOConfirmDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

public class SharePhoto extends ActionHandler {
	private int type;
	
	public SharePhoto(BaseActivity pAct, int type) {
		super(pAct);
		this.type = type;
	}

	@Override
	public void todo(final List<AlbumDoc> selectImageList,String desc,String destAlbumId,String destAlbumName) {
		final RequestHandler rh = getRequestHandler(selectImageList,desc,destAlbumId);
		// A null handler means the selection was empty, so nothing is sent.
		if(rh==null){
			OPOToast.show(R.drawable.ic_warning, R.string.no_photo_to_share);
			return;
		}
		
		// Only a named destination asks for confirmation. The left button does nothing, so
		// cancelling just closes the dialog.
		if (!TextUtils.isEmpty(destAlbumName)) {
			confirmDialog.setMessage(act.getString(R.string.is_share_photo, destAlbumName));
			confirmDialog.setButton(R.string.cancel, R.string.ensure, new OPOConfirmDialog.OnBtnClickListener() {
				@Override
				public void onLeftBtnClick() {
				}

				@Override
				public void onRightBtnClick() {
					shareRequest(rh);
				}
			});
			
			confirmDialog.show();
			return;
		}
		
		shareRequest(rh);
	}
	
	private void shareRequest(final RequestHandler rh) {
		progressDialog.setMessage(R.string.share_loading).show();
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				GlobalXUtil.get().cancelRequest(TAG);
			}
		});
		OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
			@Override
			public void onResponse(RequestHandler response) {
				progressDialog.dismiss();
				if (!TextUtils.isEmpty(rh.failReason)) {//分享失败
					OPOToast.show(R.drawable.ic_warning, rh.failReason);
				} else {//分享成功
					OPOToast.show(R.drawable.ic_succeed, R.string.share_success);
					shareSuccess();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				OPOToast.show(R.drawable.ic_warning, R.string.net_error);
			}
		});
		GlobalXUtil.get().sendRequest(request, TAG);
	}
	
	private void shareSuccess() {
		act.sendBroadcast(new Intent("act.home.album.refresh"));
		// -1 equals Activity.RESULT_OK.
		act.setResult(-1);
		act.finish();
		act.exitAnim();
	}

	private RequestHandler getRequestHandler(List<AlbumDoc> selectImageList,String desc,String destAlbumId) {
		// An empty list gives null. Otherwise an empty destAlbumId picks ShareToLifeRH, and any
		// other id picks ShareToGroupRH.
		return selectImageList.size()==0?null:
			TextUtils.isEmpty(destAlbumId)? 
			 new ShareToLifeRH(act, type, selectImageList, desc):
			new ShareToGroupRH(act, type, selectImageList,destAlbumId, desc);
	}
}
