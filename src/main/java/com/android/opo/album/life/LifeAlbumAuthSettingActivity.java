/*
 * Screen for choosing whether a life album is private or public. Two rows map by index to the
 * values 0 and 1, and tapping a row calls doSave with that index. An unchanged choice just closes
 * the screen; a changed one sends LifeAlbumAuthSetRH, updates album.isPublic only after a response
 * without failReason, and returns the album as the result. Requests are tagged with TAG, so
 * cancelling the progress dialog or destroying the screen cancels them.
 */
package com.android.opo.album.life;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.Album;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class LifeAlbumAuthSettingActivity extends BaseActivity {

    /**
     * Index i in both arrays is the same row: 0 is the secrecy row, 1 the public row, and that
     * index is also the value sent to the server.
     */
    private final int[] parent_ids = {R.id.permission_setting_secrecy_rl, R.id.permission_setting_public_rl};
    private final int[] icon_ids = {R.id.permission_setting_secrecy_iv, R.id.permission_setting_public_iv};
    protected Album album;
    protected TextView secrecyTV, noticeTv;
    private RelativeLayout[] parentArray;
    private ImageView[] iconArray;

    protected OPOProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.album_auth));
        setContentView(R.layout.album_permission_setting);
        new TitleBar1Controler(this);
        // The album must arrive as the Serializable "album" extra; notifyUI reads it before
        // onCreate returns.
        album = (Album) getIntent().getSerializableExtra("album");
        progressDialog = new OPOProgressDialog(this);
        progressDialog.setMessage(R.string.save_loading);
        // Cancelling the dialog also cancels the pending save request.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                GlobalXUtil.get().cancelRequest(TAG);
            }
        });
        secrecyTV = (TextView) findViewById(R.id.secrecy_text);
        noticeTv = (TextView) findViewById(R.id.noticeTv);
        parentArray = new RelativeLayout[parent_ids.length];
        iconArray = new ImageView[icon_ids.length];
        for (int i = 0; i < parentArray.length; i++) {
            parentArray[i] = (RelativeLayout) findViewById(parent_ids[i]);
            iconArray[i] = (ImageView) findViewById(icon_ids[i]);
            parentArray[i].setOnClickListener(new ItemOnClickListener(i));
        }
        notifyUI();
    }

    //刷新ui
    protected void notifyUI() {
        // Values above the last index are clamped, so isPublic 0 shows the first icon and hides
        // the second, while 1 or more shows the second and hides the first.
        int type = (int) album.isPublic;
        if (type > iconArray.length - 1) {
            type = iconArray.length - 1;
        }
        iconArray[type].setVisibility(View.VISIBLE);
        iconArray[iconArray.length - 1 - type].setVisibility(View.GONE);
    }
    //点击保存
    protected void doSave(final int isPublic) {
        // Same value as stored: no request is sent, the screen just goes back.
        if (album.isPublic == isPublic) {
            onClickBack();
        } else {
            progressDialog.show();
            final LifeAlbumAuthSetRH rh = new LifeAlbumAuthSetRH(this, String.valueOf(isPublic));
            OPORequest request = new OPORequest(rh,
                    new Response.Listener<RequestHandler>() {

                        @Override
                        public void onResponse(RequestHandler response) {
                            progressDialog.dismiss();
                            if (!TextUtils.isEmpty(rh.failReason)) {
                                OPOToast.show(R.drawable.ic_warning, rh.failReason);
                            } else {
                                // The local album changes only after the server reports no
                                // failReason, so a failed save keeps the previous choice on
                                // screen.
                                album.isPublic = isPublic;
                                notifyUI();
                                saveSuccess();
                            }

                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                            // A network error leaves album.isPublic unchanged.
                            OPOToast.show(R.drawable.ic_warning, R.string.net_error);
                        }
                    });
            GlobalXUtil.get().sendRequest(request, TAG);
        }
    }

    protected void saveSuccess() {
        // The caller receives the updated album under "album" with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("album", album);
        setResult(RESULT_OK, intent);
        onClickBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any request still tagged with TAG is cancelled when the screen is destroyed.
        GlobalXUtil.get().cancelRequest(TAG);
    }

    /**
     * pos is fixed per row and passed to doSave as the new isPublic value.
     */
    private class ItemOnClickListener implements View.OnClickListener {
        private int pos;

        public ItemOnClickListener(int pos) {
            super();
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            doSave(pos);
        }

    }

}
