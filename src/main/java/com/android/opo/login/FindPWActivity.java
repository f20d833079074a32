/*
 * Lets the user reset a password with a mobile number, a new password and a verification code,
 * then hands the server's new credentials back to the caller. initWidget wires the confirm button
 * to modifyPassword and sets up a cancelable progress dialog whose cancel drops requests tagged
 * TAG. modifyPassword checks the input locally and sends a FindPWRH request. On success it returns
 * RESULT_OK with mobile, password, userId, token, refresh token, tid and key as extras, which
 * LoginActivity reads for request code 117. onDestroy cancels pending requests and releases the
 * verification-code controller.
 */
package com.android.opo.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class FindPWActivity extends BaseActivity {

    private EditText passwordEdit;

    private Button confirmBtn;

    private OPOProgressDialog progressDialog;

    private VerCodeControl verCodeCtrler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password);
        new TitleBar1Controler(this);

        initWidget();
    }

    private void initWidget() {
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        confirmBtn = (Button) findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyPassword();
            }
        });

        progressDialog = new OPOProgressDialog(this).setMessage(R.string.modify_pw_loading) ;
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                GlobalXUtil.get().cancelRequest(TAG);
            }
        });

        LinearLayout parent = (LinearLayout) findViewById(R.id.parent);
        // The verification-code controller supplies the mobile number and code that modifyPassword
        // reads, and it must be released in onDestroy.
        verCodeCtrler = new VerCodeControl(this, parent, 1);
    }

    private void modifyPassword() {
        final String mobile = verCodeCtrler.getMobile();
        final String password = passwordEdit.getText().toString();

        // Checks run in the order mobile, password, code, and the first failure shows its toast
        // and returns before any request is sent.
        if (!OPOTools.isPhoneNum(mobile)) {
            OPOToast.show(R.drawable.ic_warning, R.string.error_mobile);
            return;
        }

        if (TextUtils.isEmpty(password)) {
            OPOToast.show(R.drawable.ic_warning, R.string.empty_password);
            return;
        }

        String code = verCodeCtrler.getVerCode();

        if (TextUtils.isEmpty(code)) {
            OPOToast.show(R.drawable.ic_warning, R.string.empty_ver_code);
            return;
        }

        progressDialog.show();

        final FindPWRH rh = new FindPWRH(this, mobile, password, code);

        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                progressDialog.dismiss();
                // A response can arrive over the network and still carry a server-side failure in
                // failReason, so only an empty reason counts as success.
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    Intent i = new Intent(FindPWActivity.this, LoginActivity.class);
                    i.putExtra("mobile", mobile);
                    i.putExtra("pw", password);
                    i.putExtra("userId", rh.userId);
                    i.putExtra("token", rh.token);
                    // The extra is keyed "refleshToken" with that spelling because LoginActivity
                    // reads it back under the same key.
                    i.putExtra("refleshToken", rh.refreshToken);
                    i.putExtra("tid", rh.tid);
                    i.putExtra("key", rh.key);
                    setResult(RESULT_OK, i);
                    finish();
                    overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });

        // Tagging with TAG lets the dialog's cancel listener and onDestroy cancel this request.
        GlobalXUtil.get().sendRequest(request, TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalXUtil.get().cancelRequest(TAG);
        verCodeCtrler.release();
    }
}
