/*
 * Prepares the request that fetches a slide link for one document. getRequest wraps a
 * SlideCommitRH in an OPORequest whose listeners dismiss the given progress dialog in every
 * outcome. They show a warning toast on a failure reason or a network error, and otherwise pass
 * rh.link to the callback. The caller still has to submit the returned request.
 */
package com.android.opo.gallery;

import android.text.TextUtils;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class GetSlideLink {
	private BaseActivity act;
	private String docId;
	private int albumType;
	
	public GetSlideLink(BaseActivity act,String docId,int albumType){
		this.act = act;
		this.docId = docId;
		this.albumType = albumType;
	}
	public interface CallBack{
		void onSuccess(String link);
	}
	
	public OPORequest getRequest(final OPOProgressDialog progressDialog,final CallBack cb){
		final SlideCommitRH rh = new SlideCommitRH(act, docId, albumType);
		OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

			@Override
			public void onResponse(RequestHandler response) {
				progressDialog.dismiss();
				if(!TextUtils.isEmpty(rh.failReason)){
					OPOToast.show(R.drawable.ic_warning, rh.failReason);
				}else{
					// The callback is optional; when it is null the link is dropped without
					// notice.
					if(cb!=null)
						cb.onSuccess(rh.link);
				}
			}

			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				OPOToast.show(R.drawable.ic_warning, R.string.net_error);
			}

			
		});
		
		return request;
	}

}
