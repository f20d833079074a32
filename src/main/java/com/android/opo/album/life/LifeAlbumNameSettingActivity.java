/*
 * Lets the user rename an album. The current name comes from the "album" intent extra and is
 * placed in an edit box, and tapping the title bar's save text runs doSave. A changed, non-empty
 * name is sent to the server through LifeAlbumNameSetRH. Only a successful reply writes the name
 * back into album, which saveSuccess then returns to the caller. Layout and title come from
 * protected getters, so a subclass can reuse the whole flow with another screen.
 */
package com.android.opo.album.life;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.Album;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.CommonTextChangeListener;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class LifeAlbumNameSettingActivity extends BaseActivity {

    protected Album album;
    protected TitleBar1Controler titleBar1Controler;
    protected OPOProgressDialog progressDialog;
    protected EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard showing, so the user can type as soon as the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setTitle(getTitleId());
        setContentView(getLayoutId());
        album = (Album) getIntent().getSerializableExtra("album");
        progressDialog = new OPOProgressDialog(this).setMessage(R.string.save_loading);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the progress dialog drops any save sent under this activity's TAG,
                // and album keeps its old name.
                GlobalXUtil.get().cancelRequest(TAG);
            }
        });
        editText = (EditText) findViewById(R.id.edit_text);
        editText.setText(album.name);
        // Moves the cursor past the last character. This is skipped for an empty or null name,
        // where there is nothing to move past.
        if (!TextUtils.isEmpty(album.name)) {
            editText.setSelection(album.name.length());
        }
        titleBar1Controler = new TitleBar1Controler(this);
        titleBar1Controler.rightTxt.setText(getString(R.string.save));
        titleBar1Controler.rightTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });
        editText.addTextChangedListener(new CommonTextChangeListener(album.name, titleBar1Controler.rightTxt));
    }

    protected int getLayoutId() {
        return R.layout.album_life_name_setting;
    }

    protected int getTitleId() {
        return R.string.chang_life_album_name;
    }

    protected void doSave() {
        final String name = editText.getText().toString();
        // An empty box is refused with a warning, and no request is sent.
        if (TextUtils.isEmpty(name)) {
            OPOToast.show(R.drawable.ic_warning, R.string.empty_album_name);
            return;
        }
        // An unchanged name, for example "Trip" saved as "Trip", goes back through onClickBack
        // with no request and no result set.
        if (name.equals(album.name)) {
            onClickBack();
            return;
        }
        progressDialog.show();
        final LifeAlbumNameSetRH rh = new LifeAlbumNameSetRH(this, name);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                progressDialog.dismiss();
                // A non-empty failReason means the server refused the name. The album is left as
                // it was and the screen stays open, so the user can try again.
                if (!TextUtils.isEmpty(rh.failReason)) {
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    // The name was read from the box before the request, so edits made while it
                    // runs do not change what is stored.
                    album.name = name;
                    saveSuccess();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error album is untouched; only the dialog closes and a warning
                // shows.
                progressDialog.dismiss();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        GlobalXUtil.get().sendRequest(request, TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still pending under TAG when the activity is destroyed.
        GlobalXUtil.get().cancelRequest(TAG);
    }

    protected void saveSuccess() {
        // Broadcasts the refresh action for any listener of it, then hands the renamed album back
        // as the RESULT_OK data before leaving.
        sendBroadcast(new Intent("act.home.album.refresh"));
        // activity result
        Intent i = new Intent();
        i.putExtra("album", album);
        setResult(RESULT_OK, i);
        onClickBack();
    }
}
