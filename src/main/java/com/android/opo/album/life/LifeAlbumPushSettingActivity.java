/*
 * Shows two push switches for life albums and keeps them in step with the server. onCreate binds
 * one item row per entry of IDS and fetches the current values. A tap builds a copy with that one
 * switch flipped and sends it, and pushArray is replaced only when the server accepts. Row i,
 * pushArray[i] and push[i] in both handlers all mean the same switch, so index 0 is "like" and
 * index 1 is "comment".
 */
package com.android.opo.album.life;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.ItemView3Controler;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class LifeAlbumPushSettingActivity extends BaseActivity {

    /**
     * This order must match STR_IDS and the like/comment order the push handlers use.
     */
    private final int[] IDS = {
            R.id.push_one,
            R.id.push_two
    };
    private final int[] STR_IDS = {
            R.string.push_one,
            R.string.push_two
    };

    private TitleBar1Controler titleCtrl;
    private ItemView3Controler[] pushItem;
    private OPOProgressDialog progressDialog;
    private int[] pushArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.push_setting);
        setContentView(R.layout.album_life_push_setting);
        titleCtrl = new TitleBar1Controler(this);
        progressDialog = new OPOProgressDialog(this).setMessage(R.string.loading_dialog_msg);
        pushItem = new ItemView3Controler[IDS.length];
        // Starts as all zeros, so every switch shows as off until the first fetch succeeds.
        pushArray = new int[IDS.length];
        for (int i = 0; i < pushItem.length; i++) {
            pushItem[i] = new ItemView3Controler(findViewById(IDS[i]), STR_IDS[i], false);
            pushItem[i].setOnClickListener(new OnItemClickListener(i));
        }
        getPushRequest();
    }

    private class OnItemClickListener implements View.OnClickListener {

        private int position;

        public OnItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // Works on a copy, so pushArray and the shown switches stay unchanged if the save
            // fails.
            int[] tempPush = new int[pushArray.length];
            for (int i = 0; i < tempPush.length; i++) {
                if (i == position) {
                    // Flips 0 to 1 and 1 to 0. For example, pushArray {1,0} with position 1 gives
                    // {1,1}.
                    tempPush[i] = 1 - pushArray[i];
                } else {
                    tempPush[i] = pushArray[i];
                }
            }
            setPushRequest(tempPush);
        }
    }

    private void notifyUpdateUI() {
        for (int i = 0; i < pushArray.length; i++) {
            // Guards against a pushArray longer than the rows on screen, because its length comes
            // from the reply.
            if (i < pushItem.length) {
                // Any positive value counts as on; zero or a negative value counts as off.
                pushItem[i].setCheck(pushArray[i] > 0);
            }
        }
    }

    private void getPushRequest() {
        progressDialog.show();
        final LifeAlbumPushGetRH rh = new LifeAlbumPushGetRH(this);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    // The fetched array replaces the local one outright; a failed fetch leaves the
                    // all-zero start in place.
                    pushArray = rh.push;
                    notifyUpdateUI();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        GlobalXUtil.get().sendRequest(request, TAG);
    }

    private void setPushRequest(final int[] push) {
        progressDialog.show();
        // Cancelling drops requests sent under TAG and then removes this listener. The next save
        // installs a new one.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                GlobalXUtil.get().cancelRequest(TAG);
                progressDialog.setOnCancelListener(null);
            }
        });

        final LifeAlbumPushSetRH rh = new LifeAlbumPushSetRH(this, push);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    // Only now does the flipped copy become the state, for example {1,1} from the
                    // example above, and the rows are redrawn from it.
                    pushArray = push;
                    notifyUpdateUI();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        GlobalXUtil.get().sendRequest(request, TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any fetch or save still pending under TAG.
        GlobalXUtil.get().cancelRequest(TAG);
    }
}
