/*
 * Saves a new group album name through the life album name screen, with a group album request in
 * place of that screen's own save.
 */
package com.android.opo.album.group;

import android.text.TextUtils;

import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.life.LifeAlbumNameSettingActivity;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPOToast;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 群相册名称设置Activity
 */
public class GroupAlbumNameSettingActivity extends LifeAlbumNameSettingActivity {


    @Override
    protected void doSave() {
        final String name = editText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            OPOToast.show(R.drawable.ic_warning, R.string.empty_album_name);
        } else if (name.equals(album.name)) {
            onClickBack();
        } else {
            progressDialog.show();
            final GroupAlbumNameDescSetRH rh = new GroupAlbumNameDescSetRH(this, album.id, name, album.desc);
            OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
                @Override
                public void onResponse(RequestHandler rrsp) {
                    progressDialog.dismiss();
                    if (!TextUtils.isEmpty(rh.failReason)) {
                        OPOToast.show(R.drawable.ic_warning, rh.failReason);
                    } else {
                        album.name = name;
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
