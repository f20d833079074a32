/*
 * Binds or replaces the signed-in user's phone number. VerCodeControl handles the number and code
 * inputs on the inflated layout. The confirm row validates them and sends a BindMobileRH request.
 * On success the number is stored in UserMgr's uInfo and the user-info disk cache, and RESULT_OK
 * goes back to the caller. In the account screen that result causes a redraw.
 */
package com.android.opo.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.login.UInfo;
import com.android.opo.login.UserMgr;
import com.android.opo.login.VerCodeControl;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ChangePhoneActivity extends BaseActivity {

    RelativeLayout confirmRl;
    TextView confirmTv;
    VerCodeControl verCodeControl;
    TitleBar1Controler titleBar1Controler;
    OPOProgressDialog progressDialog;
    /**
     * Read from the is_mobile extra, false when absent; it only changes the confirm label.
     */
    boolean isMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.bind_phone_num);
        isMobile = getIntent().getBooleanExtra("is_mobile", false);
        // Inflated here so the same root view can be passed to VerCodeControl and used as the
        // content view.
        View view = LayoutInflater.from(this).inflate(R.layout.binding_phone, null);
        setContentView(view);
        verCodeControl = new VerCodeControl(this, view, 2, UserMgr.get().uInfo.token);
        initView();
    }

    private void initView() {
        titleBar1Controler = new TitleBar1Controler(this);
        // The confirm row is found by the exit_parent id in this layout.
        confirmRl = (RelativeLayout) findViewById(R.id.exit_parent);
        confirmTv = (TextView) findViewById(R.id.confirm);
        if (!isMobile) {
            confirmTv.setText(R.string.ensure);
        } else {
            confirmTv.setText(R.string.change_phone_num);
        }
        progressDialog = new OPOProgressDialog(this);
        progressDialog.setMessage(R.string.getting);
        confirmRl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doBinding();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure: an invalid number shows error_mobile
     * before the code is read, and an empty code shows empty_ver_code. Only after both pass is the
     * dialog shown and the request sent.
     */
    private void doBinding() {
        final String mobile = verCodeControl.getMobile();
        String code = verCodeControl.getVerCode();
        if (!OPOTools.isPhoneNum(mobile)) {
            OPOToast.show(R.drawable.ic_warning, R.string.error_mobile);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            OPOToast.show(R.drawable.ic_warning, R.string.empty_ver_code);
            return;
        }
        progressDialog.show();
        final BindMobileRH rh = new BindMobileRH(this, mobile, code);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

            @Override
            public void onResponse(RequestHandler response) {
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    // Only the mobile field changes locally; the verification code is not kept.
                    UInfo uInfo = UserMgr.get().uInfo;
                    uInfo.mobile = mobile;
                    OPOTools.writeOPONodeToDiskCache(FileMgr.getUInfoCachePath(ChangePhoneActivity.this, uInfo.userId), uInfo);
                    OPOToast.show(R.drawable.ic_succeed, R.string.modify_success);
                    // The result is set before onClickBack, so the caller's onActivityResult
                    // (request code 131 in AccountMangeActivity) receives RESULT_OK.
                    setResult(RESULT_OK);
                    onClickBack();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure leaves uInfo unchanged and keeps the screen open, so the user
                // can try again.
                progressDialog.dismiss();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        GlobalXUtil.get().sendRequest(request);
    }
}
