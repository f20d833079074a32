/*
 * Checks the server for a newer app version and, if one exists, asks for the download to start.
 * start() sends an UpgradeRH request tagged with TAG, so cancel() can drop it; the response
 * compares the server's version code with the installed one. When it is newer, the user is asked
 * to confirm, or the step is skipped, and upgradeAPP broadcasts the download url and target path
 * for a receiver to act on. isSilent hides the progress dialog and every toast, for background
 * checks.
 */
package com.android.opo.upgrade;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPOConfirmDialog;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.FileMgr;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;

public class UpgradeEngine {

	private final String TAG = UpgradeEngine.class.getSimpleName();

	private Context context;
	private OPOProgressDialog progressDialog;
	private OPOConfirmDialog isToUpgDialog;
	private boolean isForceUpdate;
	
	public UpgradeEngine(Context context) {
		this.context = context;
		progressDialog = new OPOProgressDialog(context).setMessage(R.string.loading_dialog_msg);
		isToUpgDialog = new OPOConfirmDialog(context);
		isToUpgDialog.setMessage(context.getString(R.string.new_version_tips));
	}
	
	public void cancel() {
		GlobalXUtil.get().cancelRequest(TAG);
	}
	
	public void start(final boolean isSilent, final boolean showConfirmDialog) {
		if(isSilent == false) progressDialog.show();
		final UpgradeRH rh = new UpgradeRH();
		OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

			@Override
			public void onResponse(RequestHandler response) {
				// Dismissed even in silent mode, where it was never shown.
				progressDialog.dismiss();
				if(!TextUtils.isEmpty(rh.failReason)) {
					if(isSilent == false) OPOToast.show(R.drawable.ic_warning, rh.failReason);
					return;
				}
				// A null info means an empty response body, and nothing is shown then, even when
				// not silent.
				if(rh.info != null) {
					// Example: installed code 12 and server code 13 leads to an upgrade; equal
					// codes count as up to date.
					if(AppInfoMgr.get().versionCode < rh.info.code) {
						if(showConfirmDialog) {
							isToUpgDialog.setButton(R.string.cancel, R.string.ensure, new OPOConfirmDialog.OnBtnClickListener() {
								
								@Override
								public void onRightBtnClick() {
									upgradeAPP(rh.info);
								}
								
								@Override
								public void onLeftBtnClick() {}
							}).show();
						} else {
							upgradeAPP(rh.info);
						}
					} else {
						if(isSilent == false) OPOToast.show(R.drawable.ic_warning, R.string.is_newest_version);
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if(isSilent == false) OPOToast.show(R.drawable.ic_warning, R.string.net_error);
				progressDialog.dismiss();
			}
		});
		GlobalXUtil.get().sendRequest(request, TAG);
	}
	
	private void upgradeAPP(VersionInfo info) {
		// Example: download folder /sdcard/dl and name 2.1 give /sdcard/dl/opo_2.1.apk.
		String downPath = FileMgr.getDownloadPath() + File.separator +"opo_"+info.name + ".apk";
		Intent i = new Intent("act.upgrade");
		i.putExtra("url", info.url);
		i.putExtra("filePath", downPath);
		context.sendBroadcast(i);
	}
	
}
