/*
 * Edits a life album's description by reusing the name setting screen with its own layout and
 * title. The field starts with the current description and the cursor at its end. Saving sends the
 * text through LifeAlbumDescSetRH only when it differs from the stored value, and updates
 * album.desc only after a response without failReason.
 */
package com.android.opo.album.life;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.CommonTextChangeListener;
import com.android.opo.ui.dialog.OPOToast;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class LifeAlbumDescActivity extends LifeAlbumNameSettingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editText.setText(album.desc);
        // The listener is given the original description and the title bar's right text view to
        // compare edits against.
        editText.addTextChangedListener(new CommonTextChangeListener(
                album.desc, titleBar1Controler.rightTxt, true));
        // The cursor goes after the last character; an empty description skips this.
        if(!TextUtils.isEmpty(album.desc)){
            editText.setSelection(album.desc.length());
        }
    }
    @Override
    protected int getTitleId() {
        return R.string.descrube_life_album_name;
    }

    @Override
    protected void doSave() {
        final String desc = editText.getText().toString();
        // Unchanged text closes the screen without any request.
        if (desc.equals(album.desc)) {
            onClickBack();
        } else {
            progressDialog.show();
            final LifeAlbumDescSetRH rh = new LifeAlbumDescSetRH(this, desc);
            OPORequest request = new OPORequest(rh,
                    new Response.Listener<RequestHandler>() {

                        @Override
                        public void onResponse(RequestHandler response) {
                            progressDialog.dismiss();
                            if (!TextUtils.isEmpty(rh.failReason)) {
                                OPOToast.show(R.drawable.ic_warning,
                                        rh.failReason);
                            } else {
                                // album.desc changes only on success, so after a failed save the
                                // album still holds the old text.
                                album.desc = desc;
                                saveSuccess();
                            }

                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                            OPOToast.show(R.drawable.ic_warning, R.string.net_error);
                        }
                    });
            GlobalXUtil.get().sendRequest(request, TAG);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.album_life_describe_setting;
    }
}
