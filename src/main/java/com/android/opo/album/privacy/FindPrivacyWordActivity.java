/*
 * Screen with one button that asks the server to email the privacy album password. The request
 * body comes from PrivacyAlbumDataHandler, and an empty body stops before anything is sent.
 * Otherwise a FindPrivacyWordRH is wrapped in an OPORequest and queued through GlobalXUtil, and a
 * progress dialog stays up until one of the two listeners dismisses it.
 */
package com.android.opo.album.privacy;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.login.UserMgr;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class FindPrivacyWordActivity extends BaseActivity {

    //title
    TitleBar1Controler mTitleBar1Controler;

    OPOProgressDialog mOPOProgressDialog;

    TextView findTv;

    PrivacyAlbumDataHandler mPrivacyAlbumDataHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.find_pw);
        setContentView(R.layout.find_privacy_word);
        initView();
    }

    private void initView(){
        mTitleBar1Controler = new TitleBar1Controler(this);
        mOPOProgressDialog = new OPOProgressDialog(this);
        // Opened here and closed in onDestroy; create runs before the body is ever requested.
        mPrivacyAlbumDataHandler = new PrivacyAlbumDataHandler(this, UserMgr.get().uInfo.userId);
        mPrivacyAlbumDataHandler.create();
        findTv = (TextView) findViewById(R.id.btn_find);
        findTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPassWord();
            }
        });
    }

    private void getPassWord(){
        String body = mPrivacyAlbumDataHandler.getFindPWRequestBody();
        // With no body there is nothing to send, so the user is warned and neither the dialog nor
        // the request starts.
        if (TextUtils.isEmpty(body)) {
            OPOToast.show(R.drawable.ic_warning, R.string.send_email_error);
            return;
        }
        mOPOProgressDialog.setMessage(R.string.loading_dialog_msg);
        mOPOProgressDialog.show();
        FindPrivacyWordRH rh = new FindPrivacyWordRH(this, body);
        OPORequest mRequest = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                mOPOProgressDialog.dismiss();
                // A reply that carries a failReason counts as a failure and its text is shown;
                // otherwise the success toast appears.
                if (!TextUtils.isEmpty(response.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, response.failReason);
                } else {
                    OPOToast.show(R.drawable.ic_succeed, R.string.send_email_success);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mOPOProgressDialog.dismiss();
                // Network and HTTP errors arrive here instead of onResponse; the dialog is
                // dismissed on both paths.
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        GlobalXUtil.get().sendRequest(mRequest);
    }

    @Override
    protected void onDestroy() {
        // Closed before the base class teardown runs.
        mPrivacyAlbumDataHandler.close();
        super.onDestroy();
    }
}
