/*
 * Shows the inviter, the album name and the cover image, all taken from the extras that
 * InputInvideCodeActivity puts in the intent. Tapping accept runs sendInvCode, which posts the
 * invite code with SendInvCodeRH. A successful response, or a failure whose code is 403, sets
 * RESULT_OK and closes the screen. The caller's onActivityResult relies on that result to finish
 * the join flow. Any other failure, or a network error, shows a toast and keeps the screen open so
 * the user can tap accept again.
 */
package com.android.opo.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.stat.ActionStat;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.ui.widget.img.RoundedImageView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class InputInvideCodeConfirmActivity extends BaseActivity implements View.OnClickListener {
    private TextView acceptTv;
    private TextView descTv;
    private TextView nameTv;
    private ImageView coveImg;
    private RoundedImageView headImg;
    private OPOProgressDialog progressDialog;
    private DisplayImageOptions options;
    private DisplayImageOptions headerOptions;
    private String inviter;
    private String albumName;
    private String head;
    private String inviteCode;
    private Picture picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_invide_code_confirm);
        // These options are for the inviter's avatar. They set only a loading placeholder, so a
        // failed or empty URL leaves whatever the view already showed.
        headerOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.ic_header_loading)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
        // These options are for the album cover. The same default drawable is used while loading,
        // on failure and for an empty URI.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.bg_home_album_default_3)
                .showImageOnFail(R.drawable.bg_home_album_default_3)
                .showImageForEmptyUri(R.drawable.bg_home_album_default_3)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
        progressDialog = new OPOProgressDialog(this);
        head = getIntent().getStringExtra("head");
        inviter = getIntent().getStringExtra("inviter");
        albumName = getIntent().getStringExtra("albumName");
        // This is null when the sender had no pictures, and initView then shows the default cover.
        picture = (Picture) getIntent().getSerializableExtra("pic");
        inviteCode = getIntent().getStringExtra("code");
        initView();
    }

    private void initView() {
        TitleBar1Controler mTitleViewCtrl=new TitleBar1Controler(this);
        nameTv = (TextView) findViewById(R.id.nameTv);
        descTv = (TextView) findViewById(R.id.descTv);
        acceptTv = (TextView) findViewById(R.id.acceptTv);
        coveImg = (ImageView) findViewById(R.id.image_cover);
        headImg = (RoundedImageView) findViewById(R.id.header_img);
        acceptTv.setOnClickListener(this);
        ImageLoader.getInstance().displayImage(head, headImg, headerOptions);
        nameTv.setText(inviter);
        mTitleViewCtrl.centerTxt.setText(albumName);
        // The description string is formatted with the inviter first and the album name second, so
        // the placeholders in the resource must follow that order.
        descTv.setText(getString(R.string.accept_invicode_desc, inviter, albumName));
        if (picture != null) {
            // The file id is passed as the fourth argument alongside the URL.
            ImageLoader.getInstance().displayImage(picture.url, coveImg, options, picture.fileId);
        } else {
            coveImg.setImageDrawable(getResources().getDrawable(R.drawable.bg_home_album_default_3));
        }
    }

    private void sendInvCode() {
        progressDialog.setMessage(R.string.loading_dialog_msg);
        progressDialog.show();
        final SendInvCodeRH rh = new SendInvCodeRH(this, inviteCode);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler requestHandler) {
                // This stat is recorded for every response that reaches the listener, before
                // failReason is checked, so it counts failed joins too.
                ActionStat.privacyAlbumActionStat(InputInvideCodeConfirmActivity.this, 10011, "join_album", 1);
                progressDialog.dismiss();
                // Without the 403 exception, a failure toast would leave the user on this screen
                // with no result set.
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                    // 403 时仍按加入成功返回
                    if (rh.code != 403) {
                        return;
                    }
                } else {
                    // This second stat and the success toast fire only when failReason is empty.
                    ActionStat.privacyAlbumActionStat(InputInvideCodeConfirmActivity.this, 10032, "sid_qr_join_album", 1);
                    OPOToast.show(R.drawable.ic_succeed, R.string.join_album_success);
                }
                // The caller reads only the result code here. No extras are attached, because the
                // caller already holds albumId.
                setResult(Activity.RESULT_OK);
                finish();
                exitAnim();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                // The screen stays open after a network error, so another tap on accept sends a
                // new request.
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        // The request is sent with this activity's TAG.
        GlobalXUtil.get().sendRequest(request, TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acceptTv:
                sendInvCode();
                break;
        }
    }
}
