/*
 * Sets or changes the user's login password. Whether a password already exists (uInfo.pwInit)
 * chooses the title, whether the old-password row shows and which of two buttons submits. doModify
 * validates the three fields, sends an OPORequest built on ModifyPWRH, and on success writes the
 * new credentials into the shared user info and returns RESULT_OK.
 */
package com.android.opo.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.login.UInfo;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Description : 密码设置
 */
public class SettingPasswordActivity extends BaseActivity {
    private TextView txtAccount;
    private EditText editOldPw;
    private EditText editNewPw;
    private EditText editConfirmPw;
    private OPOProgressDialog progressDialog;
    private LinearLayout oldPwParent;
    private TextView confirmTv;
    private TitleBar1Controler titleBarCtrler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UInfo info = UserMgr.get().uInfo;

        // pwInit decides between the reset and first-set titles, the same flag that later hides
        // the old-password row.
        if (info.pwInit) {
            setTitle(R.string.reset_password);
        } else {
            setTitle(R.string.set_password);
        }

        setContentView(R.layout.password_setting);

        titleBarCtrler = new TitleBar1Controler(this);
        titleBarCtrler.rightTxt.setText(R.string.modify);
        titleBarCtrler.rightTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doModify();
            }
        });
        oldPwParent = (LinearLayout) findViewById(R.id.old_pw_parent);

        // 未设置过密码的用户没有旧密码
        if (!info.pwInit) {
            oldPwParent.setVisibility(View.GONE);
        }

        txtAccount = (TextView) findViewById(R.id.account_txt);
        txtAccount.setText(UserMgr.get().uInfo.mobile);
        editOldPw = (EditText) findViewById(R.id.old_pw_edit);
        editNewPw = (EditText) findViewById(R.id.new_pw_edit);
        editConfirmPw = (EditText) findViewById(R.id.confirm_pw_edit);
        confirmTv = (TextView) findViewById(R.id.confirm);

        // For a first-time password the bottom confirm button replaces the title-bar button; both
        // call doModify, so only the visible one matters.
        if (!info.pwInit) {
            confirmTv.setVisibility(View.VISIBLE);
            titleBarCtrler.rightTxt.setVisibility(View.GONE);
        }

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doModify();
            }
        });

        // One dialog is built here and reused; both response listeners dismiss it.
        progressDialog = new OPOProgressDialog(this);
        progressDialog.setMessage(R.string.modify_pw_loading);
    }

    /**
     * Checks run in order and stop at the first failure: old password (only when one exists),
     * non-empty new password, then equality with the confirmation.
     */
    private void doModify() {
        String curPw = editOldPw.getText().toString();
        String newPw = editNewPw.getText().toString();
        String confirmPw = editConfirmPw.getText().toString();

        boolean pwInit = UserMgr.get().uInfo.pwInit;

        // Users without a password have no old-password row, so an empty old value is accepted for
        // them.
        if (pwInit && TextUtils.isEmpty(curPw)) {
            OPOToast.show(R.drawable.ic_warning, R.string.empty_password);
            return;
        }

        if (TextUtils.isEmpty(newPw)) {
            OPOToast.show(R.drawable.ic_warning, R.string.new_pw_is_empty);
            return;
        }

        // Exact string match; "abc" against "abd" shows the mismatch warning and sends nothing.
        if (!newPw.equals(confirmPw)) {
            OPOToast.show(R.drawable.ic_warning,
                    R.string.new_pw_not_equal_confirm_pw);
            return;
        }

        progressDialog.show();

        // Final so the listener can read the fields ModifyPWRH fills from the reply.
        final ModifyPWRH rh = new ModifyPWRH(this, curPw, newPw);
        OPORequest req = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                progressDialog.dismiss();

                // A reply reaching this listener may still be a failure: a non-empty failReason is
                // shown as the warning and nothing is saved.
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    OPOToast.show(R.drawable.ic_succeed,
                            R.string.modify_pw_success);

                    // Updates the shared user info in place and passes it to login, so the new id,
                    // tokens and password take effect together.
                    UInfo uInfo = UserMgr.get().uInfo;
                    uInfo.userId = rh.newUserId;
                    uInfo.token = rh.newToken;
                    uInfo.refreshToken = rh.refreshToken;
                    uInfo.password = newPw;
                    uInfo.pwInit = true;
                    // Stored in seconds; 1700000000123 ms becomes 1700000000.
                    uInfo.refreshTime = (int) (System.currentTimeMillis() / 1000);
                    UserMgr.get().login(uInfo);
                    setResult(RESULT_OK);
                    onClickBack();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        GlobalXUtil.get().sendRequest(req);
    }

}
