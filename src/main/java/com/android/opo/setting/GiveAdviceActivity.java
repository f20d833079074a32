/*
 * Screen for typing and sending feedback text, capped at MAX_TEXT_LENGTH characters. A countdown
 * shows how many characters remain. The title bar's confirm text is greyed while the box is empty
 * and turns white once it has text. Confirming sends a GiveAdviceRH request behind a progress
 * dialog, and the screen closes only when the server reports no failReason.
 */
package com.android.opo.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 意见反馈
 * 
 */
public class GiveAdviceActivity extends BaseActivity {

    /**
     * Enforced by the input LengthFilter and used as the starting value of the
     * remaining-characters counter.
     */
    private static final int MAX_TEXT_LENGTH = 500;

    private EditText editAdvice;

    private TextView txtMaxLenght;

    private TitleBar1Controler titleBarCtrler;

    private OPOProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.suggest);
        setContentView(R.layout.give_advice);
        titleBarCtrler = new TitleBar1Controler(this);
        titleBarCtrler.rightTxt.setText(R.string.ensure);
        progressDialog = new OPOProgressDialog(this).setMessage(R.string.loading_commit);
        txtMaxLenght = (TextView)findViewById(R.id.text_length);
        editAdvice = (EditText)findViewById(R.id.advice_desc);
        // The filter truncates any input beyond 500 characters, so the remaining count computed
        // below cannot go negative.
        editAdvice.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(MAX_TEXT_LENGTH)
        });
        txtMaxLenght.setText(String.valueOf(MAX_TEXT_LENGTH));
        // Starts greyed because the box is empty when the screen opens; afterTextChanged updates
        // it on each edit.
        titleBarCtrler.rightTxt.setTextColor(getResources().getColor(R.color.text_five));
        titleBarCtrler.rightTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                commit();
            }
        });

        editAdvice.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, 120 typed characters turn the confirm text white and set the
                // counter to 500 - 120 = 380.
                int currLength = editAdvice.getText().toString().length();
                if (currLength == 0) {
                    titleBarCtrler.rightTxt.setTextColor(getResources().getColor(R.color.text_five));
                } else {
                    titleBarCtrler.rightTxt.setTextColor(getResources().getColor(R.color.white));
                }
                if (currLength <= MAX_TEXT_LENGTH) {
                    txtMaxLenght.setText(String.valueOf(MAX_TEXT_LENGTH - currLength));
                }
            }
        });

    }

    /**
     * 提交意见反馈
     */
    private void commit() {
        String content  = editAdvice.getText().toString();
        // isEmpty checks only the length, so whitespace-only feedback still gets sent.
        if (TextUtils.isEmpty(content)) {
            OPOToast.show(R.drawable.ic_warning, R.string.is_empty_advice);
            return;
        }
        // The dialog is dismissed in both the response and the error listener, so it never stays
        // up after the request ends.
        progressDialog.show();
        final GiveAdviceRH rh = new GiveAdviceRH(this, content);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

            @Override
            public void onResponse(RequestHandler response) {
                progressDialog.dismiss();
                // A non-empty failReason is the server's rejection message and is shown verbatim.
                // The activity stays open with the text intact so the user can retry.
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                    return;
                }
                OPOToast.show(R.drawable.ic_succeed, R.string.commit_success);
                GiveAdviceActivity.this.finish();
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
