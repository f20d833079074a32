/*
 * Starts restoring one privacy album from a peer by posting its password to /priv_restore. On a
 * successful reply it puts the returned doc list into the shared backupList and broadcasts
 * act.backup_or_restore with type 3, the album and the ip, then calls sucess. A failed reply shows
 * the server's reason and a network error shows a generic message; both then call error. The
 * progress dialog is dismissed first in every callback.
 */
package com.android.opo.connect;

import android.content.Context;
import android.content.Intent;

import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 加密相册恢复
 */
public abstract class PrivAlbumRestore {
	private Context context;
	private OPOProgressDialog progressDialog;
	
	public PrivAlbumRestore(Context c){
		context=c;
		progressDialog = new OPOProgressDialog(context).setMessage(R.string.loading_dialog_msg);
	}
	
	public void todo(final String ip,final String password){
		final String url = "http://" + ip + "/priv_restore";
		progressDialog.show();
		final PrivAlbumRestoreRH rh = new PrivAlbumRestoreRH(url, password);
		OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
			@Override
			public void onResponse(RequestHandler response) {
				progressDialog.dismiss();
				if (rh.isSuccess) {
					// 设置当前列表全局变量
					SystemAlbumGlobalData.get().backupList = rh.lstDoc;

					// 发送开始恢复的广播
					Intent i = new Intent("act.backup_or_restore");
					i.putExtra("type", 3);
					i.putExtra("album", rh.album);
					i.putExtra("ip", ip);
					context.sendBroadcast(i);

					sucess();
				} else {
					OPOToast.show(R.drawable.ic_warning, rh.failReason);
					error();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				OPOToast.show(R.drawable.ic_warning, R.string.net_error);
				error();
			}
		});
		GlobalXUtil.get().sendRequest(request);
	}
	
	protected abstract void error();
	
	protected abstract void sucess();
}
