/*
 * Registration screen. VerCodeControl supplies the mobile number and verification code,
 * passwordEdit supplies the password, and doRegister checks them locally before sending
 * RegisterRH. On success the returned tokens feed getUserInfo, which loads the profile with
 * UInfoRH, signs in through UserMgr and finishes with RESULT_OK for the caller. Every request is
 * tagged with TAG, so cancelling the progress dialog cancels whatever is in flight, and
 * verCodeCtrl is released in onDestroy.
 */
package com.android.opo.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class RegisterActivity extends BaseActivity {
	private EditText passwordEdit;
	private Button doRegBtn;
	private TextView ruleTxt;
	/**
	 * Provides the mobile field and verification-code input inside the parent layout; it is
	 * created in initWidget and released in onDestroy.
	 */
	private VerCodeControl verCodeCtrl;
	private OPOProgressDialog progressDialog;
	private ImageView backIv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStatusColor(R.color.title_bar_login_color);
		setContentView(R.layout.register);

		initWidget();
	}

	private void initWidget() {
		passwordEdit = (EditText) findViewById(R.id.password_edit);
		ruleTxt = (TextView) findViewById(R.id.rule_txt);
		ruleTxt.setText(Html.fromHtml(getString(R.string.rule_explain)));
		ruleTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toRuleActivity();
			}
		});

		doRegBtn = (Button) findViewById(R.id.reg_btn);
		doRegBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doRegister();
			}
		});

		LinearLayout parent = (LinearLayout) findViewById(R.id.parent);
		verCodeCtrl = new VerCodeControl(this, parent, 0);

		progressDialog = new OPOProgressDialog(this)
				.setMessage(R.string.register_loading);
		// Cancelling the dialog drops every request tagged with TAG, which covers both the
		// registration and the profile calls.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				GlobalXUtil.get().cancelRequest(TAG);
			}

		});
		backIv = (ImageView) findViewById(R.id.back_Iv);
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClickBack();
			}
		});
	}

	private void toRuleActivity() {
		Intent it = new Intent(this, WebActivity.class);
		it.putExtra("title", getString(R.string.app_rule));
		it.putExtra("url", "http://web.example/web/xieyi/index.html");
		startActivity(it);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void doRegister() {
		final String mobile = verCodeCtrl.getMobile();
		final String password = passwordEdit.getText().toString();
		// Checks run in the order mobile, password, verification code; only the first failure is
		// shown, and nothing is sent until all three pass.
		if (!OPOTools.isPhoneNum(mobile)) {
			OPOToast.show(R.drawable.ic_warning, R.string.error_mobile);
		} else if (TextUtils.isEmpty(password)) {
			OPOToast.show(R.drawable.ic_warning, R.string.empty_password);
		} else {
			String code = verCodeCtrl.getVerCode();
			if (TextUtils.isEmpty(code)) {
				OPOToast.show(R.drawable.ic_warning, R.string.empty_ver_code);
			} else {
				progressDialog.show();
				final RegisterRH rh = new RegisterRH(this, mobile, password,
						code, AppInfoMgr.get().pushToken);
				OPORequest r = new OPORequest(rh,
						new Response.Listener<RequestHandler>() {
							@Override
							public void onResponse(RequestHandler response) {
								progressDialog.dismiss();
								if (!TextUtils.isEmpty(rh.failReason)) {
									OPOToast.show(R.drawable.ic_warning,
											rh.failReason);
								} else {
									// The entered mobile and password are carried forward so the
									// password can be stored with the profile.
									getUserInfo(mobile, password, rh.token, rh.refreshToken);
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// Unlike the profile request, a network failure here only closes
								// the dialog, without a toast.
								progressDialog.dismiss();
							}
						});
				GlobalXUtil.get().sendRequest(r, TAG);
			}
		}
	}

	private void getUserInfo(final String mobile, final String password,
			final String token, final String refreshToken) {
		// The same dialog, still labelled with the registration message, stays up for the profile
		// fetch.
		progressDialog.show();
		final UInfoRH rh = new UInfoRH(this, token);
		OPORequest r = new OPORequest(rh, new Response.Listener<RequestHandler>() {
			@Override
			public void onResponse(RequestHandler response) {
				progressDialog.dismiss();
				if (!TextUtils.isEmpty(rh.failReason)) {
					OPOToast.show(R.drawable.ic_warning, rh.failReason);
				} else {
					// Stores the credentials the profile reply doesn't carry; unlike the WeChat
					// path, key and tid are left as UInfo.set parsed them.
					rh.info.password = password;
					rh.info.token = token;
					rh.info.refreshToken = refreshToken;
					rh.info.refreshTime = (int) (System.currentTimeMillis() / 1000);
					UserMgr.get().login(rh.info);

					Intent i = new Intent();
					// RESULT_OK tells the caller that registration finished; LoginV2Activity
					// answers it by opening profile collection.
					setResult(RESULT_OK, i);
					finish();
					enterAnim();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				OPOToast.show(R.drawable.ic_warning, R.string.net_error);
				progressDialog.dismiss();
			}
		});
		GlobalXUtil.get().sendRequest(r, TAG);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		verCodeCtrl.release();
	}
}
