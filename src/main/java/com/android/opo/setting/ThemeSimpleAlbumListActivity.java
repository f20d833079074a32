/*
 * Lets the user choose the album that a theme version, named by the "versionName" extra, is
 * applied to. Choosing an album whose picture has a fileId posts PostUseThemeRH behind a progress
 * dialog and, on success, forwards the choice to HomeActivity. Choosing one without a fileId skips
 * the request and forwards it at once with type 4. A placeholder system album with an empty id is
 * put at the top of the list when a load starts with time at 0.
 */
package com.android.opo.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.home.HomeActivity;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.upload.SimpleAlbum;
import com.android.opo.upload.SimpleAlbumListActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ThemeSimpleAlbumListActivity extends SimpleAlbumListActivity {

    /**
     * Code forwarded as the "type" extra: 2 for an album with an id, 1 for an empty id, 4 when no
     * request is made.
     */
    int type = 1;
    private String themeVerName;
    private OPOProgressDialog progressDialog;
    private boolean isNeedAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeVerName = getIntent().getStringExtra("versionName");
        progressDialog = new OPOProgressDialog(this).setMessage(R.string.loading_dialog_msg);
    }

    @Override
    public void getData() {
        // Decided before the superclass load runs, so addSystemAlbum knows whether this load
        // starts from time 0.
        isNeedAdd = time == 0;
        super.getData();
    }

    @Override
    protected void addSystemAlbum() {
        if (isNeedAdd) {
            SimpleAlbum album = new SimpleAlbum();
            album.albumId = "";
            album.albumName = getString(R.string.system_album);
            uploadAlba.add(0, album);
            adapter.notifyDataSetChanged();
            // Cleared so that later calls in the same load add no second placeholder.
            isNeedAdd = false;
        }
    }

    @Override
    protected void onClickItem(final SimpleAlbum album) {
        // A null picture or an empty fileId skips the server and goes straight to type 4.
        if (null != album.picture && !TextUtils.isEmpty(album.picture.fileId)) {
            if (!TextUtils.isEmpty(album.albumId)) {
                // An album with an id sends type 2. Otherwise type 1 is sent.
                type = 2;
            } else {
                type = 1;
            }
            progressDialog.show();
            final PostUseThemeRH rh = new PostUseThemeRH(this, album.albumId, themeVerName, type);
            OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

                @Override
                public void onResponse(RequestHandler response) {
                    progressDialog.dismiss();
                    // A non-empty failReason means the server refused; its text is shown and no
                    // navigation happens.
                    if (!TextUtils.isEmpty(rh.failReason)) {
                        OPOToast.show(R.drawable.ic_warning, rh.failReason);
                    } else {
                        OPOToast.show(R.drawable.ic_succeed, R.string.setting_success);
                        settingSuccess(album.albumId, themeVerName, type);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    OPOToast.show(R.drawable.ic_warning, R.string.net_error);
                    progressDialog.dismiss();
                }
            });
            GlobalXUtil.get().sendRequest(request, TAG);
        } else {
            type = 4;
            settingSuccess(album.albumId, themeVerName, type);
        }
    }

    /**
     * Passes themeId as "versionName" under the action "act.album.settheme", then calls
     * onClickBack to leave this list.
     */
    private void settingSuccess(String albumId, String themeId, int type) {
        Intent i = new Intent(this, HomeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction("act.album.settheme");
        i.putExtra("albumId", albumId);
        i.putExtra("versionName", themeId);
        i.putExtra("type", type);

        startActivity(i);
        onClickBack();
    }
}
