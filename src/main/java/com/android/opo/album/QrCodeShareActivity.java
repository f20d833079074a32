/*
 * Shows a square QR code for a group album's invite code. The album comes from the "album" intent
 * extra. The image is sized to the screen width minus 60 dp, and generateCode asks the server for
 * the code through GenInvitedCodeRH while a progress dialog is shown. On success the code string
 * is drawn into a bitmap by QrCodeUtils. A server failure reason or a network error is shown as a
 * toast instead. The bitmap is kept in a field so onDestroy can recycle it.
 */
package com.android.opo.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.group.GenInvitedCodeRH;
import com.android.opo.album.group.GroupAlbum;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.AppInfoMgr;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.zxing.QrCodeUtils;
import com.google.zxing.WriterException;

public class QrCodeShareActivity extends BaseActivity {

    private TitleBar1Controler titleBar1Controler;

    private ImageView imageView;

    private GroupAlbum album;

    private int width;

    private OPOProgressDialog progressDialog;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.qr_code);
        Intent intent = getIntent();
        // The extra must be a serialized GroupAlbum, because generateCode reads its id.
        album = (GroupAlbum) intent.getSerializableExtra("album");

        setContentView(R.layout.qr_code_share);
        initView();
    }

    private void initView() {
        titleBar1Controler = new TitleBar1Controler(this);
        imageView = (ImageView) findViewById(R.id.qr_code_image);

        // Example: a 1080 px screen at density 3 subtracts 180 px, giving a 900 x 900 image and QR
        // bitmap.
        width = AppInfoMgr.get().screenWidth - AppInfoMgr.get().convertDip2Px(60);
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
        imageView.setLayoutParams(layoutParams);

        progressDialog = new OPOProgressDialog(this);
        // The first request passes renew as 0.
        generateCode(0);
    }

    private void generateCode(int renew) {
        // Cancels any request still pending under this activity's tag, so only one code request is
        // in flight at a time.
        GlobalXUtil.get().cancelRequest(TAG);
        progressDialog.setMessage(R.string.loading_dialog_msg).show();

        final GenInvitedCodeRH rh = new GenInvitedCodeRH(this, album.id, renew);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler requestHandler) {
                progressDialog.dismiss();

                // A non-empty failReason means the server refused the request. Its text is shown
                // and no code is drawn.
                if(!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    try {
                        // The code is encoded at the same pixel size as the view, so it isn't
                        // scaled.
                        bitmap = QrCodeUtils.Create2DCode(rh.qrCode, width, width);
                        imageView.setImageBitmap(bitmap);
                    } catch (WriterException e) {
                        // On an encoding failure the stack trace is printed and the image stays as
                        // it was.
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
                progressDialog.dismiss();
            }
        });

        GlobalXUtil.get().sendRequest(request, TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // bitmap is null if no code was drawn, for example after a failure or an error.
        if(bitmap != null) {
            bitmap.recycle();
        }
    }
}
