/*
 * Privacy screen for a group album that reuses the life-album privacy screen and relabels the
 * secrecy option as members only. Saving sends an access request only when the chosen value
 * differs from the album's current one. It updates the local album only after the server reports
 * no failure.
 */
package com.android.opo.album.group;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.life.LifeAlbumAuthSettingActivity;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPOToast;
import com.android.volley.Response;
import com.android.volley.VolleyError;

//群相册隐私设置
public class GroupAlbumAuthSettingActivity extends LifeAlbumAuthSettingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        secrecyTV.setText(R.string.only_for_member);
    }

    @Override
    protected void doSave(int isPublic) {
        // With no change, the screen closes without any network call.
        if (album.isPublic == isPublic) {
            onClickBack();
        } else {
            progressDialog.show();

            // Type 0 is sent, the same as in the V2 screen.
            final GroupAlbumAuthSetRH rh = new GroupAlbumAuthSetRH(this, album.id, 0, isPublic);
            OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
                @Override
                public void onResponse(RequestHandler response) {
                    progressDialog.dismiss();
                    if (!TextUtils.isEmpty(rh.failReason)) {
                        OPOToast.show(R.drawable.ic_warning, rh.failReason);
                    } else {
                        // The local flag changes only on success, so a failure leaves the album
                        // and the UI as they were.
                        album.isPublic = isPublic;
                        notifyUI();
                        saveSuccess();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    // On a network error the dialog is dismissed and the screen stays open.
                    OPOToast.show(R.drawable.ic_warning, R.string.net_error);
                }
            });
            GlobalXUtil.get().sendRequest(request, TAG);
        }
    }
}
