/*
 * Runs a phone-number and verification-code form. Tapping the button strips spaces from the mobile
 * field, checks the number, resets any countdown and sends a VerCodeRH request carrying the type
 * and optional token. A successful reply shows a toast and starts a 60-second countdown on a
 * background thread, which posts ticks to a Handler that updates the button text. While the user
 * types, the mobile field is reformatted into 3-4-4 digit groups. Cancelling the progress dialog
 * cancels every request tagged with this class's TAG. Callers read input through getMobile and
 * getVerCode and call release when the screen goes away.
 */
package com.android.opo.login;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class VerCodeControl {
    private final String TAG = VerCodeControl.class.getSimpleName();
    private String token;
    private BaseActivity act;
    private EditText phoneNumEdit;
    private EditText verCodeEdit;
    private Button getVerCodeBtn;
    /**
     * Seconds left; the countdown thread decrements it and the handler reads it for the label.
     */
    private int cdLeft;
    /**
     * Non-null while a countdown runs; startCD refuses to start a second one.
     */
    private Thread cdThread;
    /**
     * Polled by the countdown thread once per second to end its loop.
     */
    private boolean isStop;
    private static final int MSG_IN_CD = 0;
    private static final int MSG_TIME_OUT = 1;
    /**
     * Passed to VerCodeRH, which puts it in the request path.
     */
    private int type;
    private OPOProgressDialog progressDialog;

    /**
     * Built with no Looper argument, so it is bound to the thread that constructs this object, and
     * all button updates run there rather than on the countdown thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_IN_CD:
                    getVerCodeBtn.setText(String.format("%s(%d)", act.getString(R.string.resend), cdLeft));
                    break;
                case MSG_TIME_OUT:
                    getVerCodeBtn.setText(act.getString(R.string.resend));
                    getVerCodeBtn.setEnabled(true);
                    // Clearing cdThread lets the next successful request start a fresh countdown.
                    cdThread = null;
                    break;
            }
        }
    };

    public VerCodeControl(BaseActivity pAct, View pParent, int pType) {
        init(pAct, pParent, pType);
    }

    public VerCodeControl(BaseActivity pAct, View pParent, int pType, String pToken) {
        init(pAct, pParent, pType);
        // Set after init, which is fine because the token is only read when the button is clicked.
        token = pToken;
    }

    private void init(BaseActivity pAct, View pParent, int pType) {
        act = pAct;
        getVerCodeBtn = (Button) pParent.findViewById(R.id.ver_code_get_btn);
        phoneNumEdit = (EditText) pParent.findViewById(R.id.mobile_edit);
        verCodeEdit = (EditText) pParent.findViewById(R.id.ver_code_edit);
        type = pType;
        progressDialog = new OPOProgressDialog(pParent.getContext()).setMessage(R.string.get_ver_code_loading);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // The request is sent under the same TAG, so this cancels it.
                GlobalXUtil.get().cancelRequest(TAG);
            }
        });

        getVerCodeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Spaces added by the formatter are removed, e.g. "123 4567 8901" becomes
                // "12345678901".
                String phoneNum = phoneNumEdit.getText().toString().replace(" ", "");
                if (!OPOTools.isPhoneNum(phoneNum)) {
                    OPOToast.show(R.drawable.ic_warning, R.string.error_mobile);
                    return;
                }
                // Stops any running countdown and re-enables the button before the new request is
                // sent.
                clearCD();
                getVerCodeFromNet(phoneNum);
            }
        });

        // formats the phone number as "xxx xxxx xxxx" while typing
        phoneNumEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                if (s == null || s.length() == 0)
                    return;

                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < s.length(); i++) {
                    // Spaces are dropped except at indexes 3 and 8, where the formatter's own
                    // separators sit.
                    if (i == 3 || i == 8 || s.charAt(i) != ' ') {
                        sb.append(s.charAt(i));
                        // When the builder reaches 4 or 9 characters and the last is a digit, a
                        // space goes before it: typing "1234" yields "123 4".
                        if ((sb.length() == 4 || sb.length() == 9) && sb.charAt(sb.length() - 1) != ' ') {
                            sb.insert(sb.length() - 1, ' ');
                        }
                    }
                }
                // setText fires this listener again; the equality check ends that recursion once
                // the text is already formatted.
                if (!sb.toString().equals(s.toString())) {
                    // The cursor starts just after the edited character. If a separator now sits
                    // at the edit position, it moves past it on insertion or back on deletion; a
                    // one-character deletion elsewhere moves it back one. Typing "1234": start 3,
                    // before 0, index 4, then 5, i.e. after the "4" in "123 4".
                    int index = start + 1;
                    if (start < sb.length() && sb.charAt(start) == ' ') {
                        if (before == 0) {
                            index++;
                        } else {
                            index--;
                        }
                    } else {
                        if (before == 1) {
                            index--;
                        }
                    }
                    phoneNumEdit.setText(sb.toString());
                    // Clamped so the selection never passes the end of the new text.
                    phoneNumEdit.setSelection(Math.min(index, sb.length()));
                }


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void getVerCodeFromNet(final String phoneNum) {
        progressDialog.show();
        // Kept final so the response listener can read failReason from the same handler instance.
        final VerCodeRH rh = new VerCodeRH(act, phoneNum, type, token);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

            @Override
            public void onResponse(RequestHandler response) {
                progressDialog.dismiss();
                // A non-empty failReason means the server refused; the reason is shown and no
                // countdown starts.
                if (!TextUtils.isEmpty(rh.failReason))
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                else {
                    getVerCodeBtn.setText(act.getString(R.string.resend));
                    OPOToast.show(R.drawable.ic_succeed, R.string.msg_already_send);
                    startCD();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the dialog closes; the button stays enabled for another
                // try.
                progressDialog.dismiss();
            }
        });
        GlobalXUtil.get().sendRequest(request, TAG);
    }

    private void startCD() {
        // Returns if a countdown is already running.
        if (cdThread != null)
            return;
        isStop = false;
        cdLeft = 60;
        getVerCodeBtn.setEnabled(false);
        getVerCodeBtn.setText(String.format("%s(%d)", act.getString(R.string.resend), cdLeft));
        cdThread = new Thread() {

            @Override
            public void run() {
                try {
                    while (!isStop) {
                        // Sleeps first, then decrements: 59 down to 1 post MSG_IN_CD, and reaching
                        // 0 sets isStop and posts MSG_TIME_OUT to re-enable the button.
                        Thread.sleep(1000);
                        cdLeft--;
                        if (cdLeft > 0)
                            handler.sendEmptyMessage(MSG_IN_CD);
                        else {
                            isStop = true;
                            handler.sendEmptyMessage(MSG_TIME_OUT);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        cdThread.start();
    }

    public void clearCD() {
        // Signals the thread through isStop and clears cdThread so startCD can start again; the
        // button text is not reset here.
        isStop = true;
        getVerCodeBtn.setEnabled(true);
        cdThread = null;
    }

    public void release() {
        // Stops the countdown without touching the views, for use during teardown.
        isStop = true;
        cdThread = null;
    }

    public String getMobile() {
        return phoneNumEdit.getText().toString().replace(" ", "");
    }

    public String getVerCode() {
        return verCodeEdit.getText().toString();
    }


}
