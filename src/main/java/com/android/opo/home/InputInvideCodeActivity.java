/*
 * Scans a QR code and handles the decoded text in one of two ways. If the text does not contain
 * "key", the activity broadcasts "act.home.connect.pc" and passes the text to the inherited
 * postDataToPC. Otherwise getKey takes an invite code from the text, InputInvideCodeConfirmRh
 * fetches the album details, and InputInvideCodeConfirmActivity opens to confirm the join. When
 * that screen returns RESULT_OK, this activity hands albumId back to its own caller and finishes.
 * Any failure restarts the camera preview so the user can scan again.
 */
package com.android.opo.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.connect.ConnectQRCodeActivity;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.zxing.Result;

public class InputInvideCodeActivity extends ConnectQRCodeActivity implements View.OnClickListener {
    private OPOProgressDialog progressDialog;
    /**
     * Set in the detail request's onResponse and read in onActivityResult. It stays null until a
     * detail request succeeds.
     */
    public String albumId;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        dealTitle();
    }


    @Override
    protected void initView() {
        urlTv.setText(getString(R.string.qr_code_now));
        progressDialog = new OPOProgressDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_return_btn:
                onClickBack();
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A zero delay resumes scanning as soon as the activity comes back to the foreground, for
        // example after the confirm screen is left without joining.
        restartPreviewAfterDelay(0l);
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {

        // Which branch runs depends only on whether the substring "key" appears anywhere in the
        // decoded text.
        if (!rawResult.getText().contains("key")) {
            Intent intent = new Intent("act.home.connect.pc");
            sendBroadcast(intent);
            postDataToPC(rawResult.getText());
        } else {
            getData(rawResult.getText());
        }
    }

    private void getData(String result) {
        String inviteCode = getKey(result);
        // An empty result covers every failure inside getKey, including a missing "key=" parameter
        // and a value that is too short.
        if (TextUtils.isEmpty(inviteCode)) {
            OPOToast.show(R.drawable.ic_warning, R.string.error_inv_code);
            restartPreviewAfterDelay(0l);
            return;
        }
        progressDialog.setMessage(R.string.loading_dialog_msg);
        progressDialog.show();
        final InputInvideCodeConfirmRh rh = new InputInvideCodeConfirmRh(this, inviteCode);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler requestHandler) {
                progressDialog.dismiss();
                // A non-empty failReason means the request completed but was rejected. Its text is
                // shown as is and scanning resumes.
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                    restartPreviewAfterDelay(0l);
                } else {
                    albumId = rh.albumId;
                    Intent intent = new Intent(InputInvideCodeActivity.this, InputInvideCodeConfirmActivity.class);
                    intent.putExtra("albumName", rh.albumName);
                    intent.putExtra("inviter", rh.inviter);
                    intent.putExtra("head", rh.head);
                    intent.putExtra("code", rh.inviteCode);
                    // Only the first picture is passed, as the cover. With an empty list no "pic"
                    // extra is set, and the confirm screen falls back to its default cover.
                    if (rh.pictures.size() > 0) {
                        intent.putExtra("pic", rh.pictures.get(0));
                    }
                    startActivityForResult(intent, 173);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                restartPreviewAfterDelay(0l);
            }
        });
        GlobalXUtil.get().sendRequest(request);
    }

    /**
     * Splits the text on "?" and then on "&", and returns the first "key=" parameter with its
     * first 32 characters removed. For "a?x=1&key=V", s2 is "key=V" and code is "V". Because "V"
     * is shorter than 32 characters, substring throws, the catch swallows the exception, and "" is
     * returned. A bare "key=" makes split("=") return one element, so [1] throws and the result is
     * also "".
     */
    private String getKey(String result) {
        String key = "";
        String[] st = result.split("\\?");
        try {
            for (String s : st) {
                String[] s1 = s.split("&");
                for (String s2 : s1) {
                    if (s2.startsWith("key=")) {
                        String code = s2.split("=")[1];
                        key = code.substring(32, code.length());
                        return key;
                    }
                }
            }
        } catch (Exception e) {

        }
        return key;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 173 with RESULT_OK ends this screen. A cancelled confirm leaves the
        // scanner open, and onRestart resumes the preview.
        if (requestCode == 173 && resultCode == Activity.RESULT_OK) {
            Intent i = new Intent();
            i.putExtra("albumId", albumId);
            setResult(Activity.RESULT_OK, i);
            finish();
            exitAnim();
        }
    }
}
