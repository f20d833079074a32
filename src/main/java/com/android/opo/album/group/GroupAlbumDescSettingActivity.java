/*
 * Saves an edited description for a shared album, reusing the description screen it extends. The
 * edited text is compared with the album's current description. If it is unchanged, the screen
 * just closes. Otherwise a GroupAlbumNameDescSetRH request is sent under the activity TAG,
 * carrying the album's id, its current name and the new text, and the progress dialog stays up
 * until a reply or a network error arrives.
 */
package com.android.opo.album.group;

import android.text.TextUtils;

import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.life.LifeAlbumDescActivity;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPOToast;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 共享相册简介设置Activity
 * 描述：修改共享相册简介
 *
 */
public class GroupAlbumDescSettingActivity extends LifeAlbumDescActivity {

    @Override
    protected void doSave() {
        final String desc = editText.getText().toString();
        if (desc.equals(album.desc)) {
            onClickBack();
        } else {
            progressDialog.show();
            final GroupAlbumNameDescSetRH rh = new GroupAlbumNameDescSetRH(this, album.id, album.name, desc);
            OPORequest<RequestHandler> request = new OPORequest<RequestHandler>(
                    rh, new Response.Listener<RequestHandler>() {
                @Override
                public void onResponse(RequestHandler response) {
                    progressDialog.dismiss();
                    if (!TextUtils.isEmpty(rh.failReason)) {
                        OPOToast.show(R.drawable.ic_warning, rh.failReason);
                    } else {
                        // The local copy changes only after the server reports no failure reason,
                        // so a rejected or failed save leaves album.desc as it was.
                        album.desc = desc;
                        saveSuccess();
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
    }

}
