/*
 * A dialog that binds a mobile number to the logged-in account using a verification code.
 * VerCodeControl, built with the user's token, supplies the entered number and code. Pressing the
 * ensure button checks both locally and then sends a BindMobileRH request. On success the number
 * is stored in the shared UserMgr user info and written to the disk cache, the dialog closes, and
 * onBindSuccess is called for subclasses; other outcomes only show a toast.
 */
package com.android.opo.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.login.UInfo;
import com.android.opo.login.UserMgr;
import com.android.opo.login.VerCodeControl;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPODialog;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class BindMobileDialog extends OPODialog {
	private VerCodeControl verCodeControl;
	private OPOProgressDialog progressDialog;
	private BaseActivity act;

	public BindMobileDialog(BaseActivity act) {
		super(act);
		this.act = act;
		String token = UserMgr.get().uInfo.token;
		verCodeControl = new VerCodeControl(act, parent, 2, token);
		// Together with dimAmount 0.5 in setWindowParams, this dims the screen behind the dialog
		// by half.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setWindowAnimations(R.style.from_fuzzy_to_clearness);
		progressDialog = new OPOProgressDialog(act)
				.setMessage(R.string.loading_dialog_msg);
	}

	@Override
	protected void findActiveX(View parent) {
		Button btnEnsure = (Button) parent.findViewById(R.id.ensure_btn);
		btnEnsure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				doBinding();
			}
		});
	}

	private void doBinding() {
		final String mobile = verCodeControl.getMobile();
		final String code = verCodeControl.getVerCode();

		// The number is checked first and the code second; a request is sent only when both pass,
		// so at most one toast shows per press.
		if (!OPOTools.isPhoneNum(mobile)) {
			OPOToast.show(R.drawable.ic_warning, R.string.error_mobile);
		} else if (TextUtils.isEmpty(code)) {
			OPOToast.show(R.drawable.ic_warning, R.string.empty_ver_code);
		} else {
			progressDialog.show();
			final BindMobileRH rh = new BindMobileRH(act, mobile, code);
			OPORequest request = new OPORequest(rh,
					new Response.Listener<RequestHandler>() {

						@Override
						public void onResponse(RequestHandler response) {
							progressDialog.dismiss();
							if (!TextUtils.isEmpty(rh.failReason)) {
								OPOToast.show(R.drawable.ic_warning,
										rh.failReason);
							} else {
								// Updates the shared user info object in place and then saves it,
								// so the in-memory copy and the cached copy both hold the new
								// number.
								UInfo uInfo = UserMgr.get().uInfo;
								uInfo.mobile = mobile;
								OPOTools.writeOPONodeToDiskCache(
										FileMgr.getUInfoCachePath(act,
												uInfo.userId), uInfo);
								OPOToast.show(R.drawable.ic_succeed,
										R.string.modify_success);
								// The dialog is dismissed before onBindSuccess runs, so a subclass
								// reacting to the new number works with the dialog already closed.
								BindMobileDialog.this.dismiss();
								onBindSuccess(mobile);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							progressDialog.dismiss();
							OPOToast.show(R.drawable.ic_warning, R.string.net_error);
						}
					});

			GlobalXUtil.get().sendRequest(request);
		}
	}

	@Override
	protected View createContentView(Context pContext) {
		return View.inflate(pContext, R.layout.bind_mobile_dialog, null);
	}

	@Override
	protected void setWindowParams(WindowManager.LayoutParams params) {
		// Width is the screen width minus the pixel value convertDip2Px returns for 80; e.g. a
		// 1080-pixel-wide screen where that value is 240 gives 840.
		params.width = gAppInfoMgr.screenWidth - gAppInfoMgr.convertDip2Px(80);
		params.gravity = Gravity.CENTER;
		params.dimAmount = 0.5f;
	}
	
	/**
	 * Empty hook called once per successful binding with the bound number; subclasses override it
	 * to react.
	 */
	protected void onBindSuccess(String mobile){
		
	}
}
