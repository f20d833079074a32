/*
 * Runs a short job after a camera capture: a progress dialog shows before the work, doInBackground
 * wraps the captured file in a one-item imageList, and on success the subclass's onSuccess reads
 * that list on the UI thread. onPreExecute is final, so the dialog always appears.
 */
package com.android.opo.camera;

import android.os.AsyncTask;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;

import java.util.ArrayList;
import java.util.List;

public abstract class AfterCaputreHandler extends AsyncTask<Void, Integer, Boolean> {

    private OPOProgressDialog progressDialog;

    protected BaseActivity act;
    protected List<AlbumDoc> imageList;

    public AfterCaputreHandler(BaseActivity act) {
        this.act = act;
        progressDialog = new OPOProgressDialog(act)
                .setMessage(R.string.loading_dialog_msg);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        AlbumDoc _image = new AlbumDoc();
        _image.detailPic.url = FileMgr.getCaputurePicFile(act);
        // The file id is the decimal hash of the file path, so the same path always yields the
        // same id.
        _image.detailPic.fileId = String.valueOf(_image.detailPic.url.hashCode());
        _image.degree = OPOTools.readPictureDegree(FileMgr.getCaputurePicFile(act));
        // Seconds since the epoch, cast to int; picTime takes the same value.
        _image.time = (int) (System.currentTimeMillis() / 1000);
        _image.picTime = _image.time;
        imageList = new ArrayList<AlbumDoc>();
        imageList.add(_image);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        progressDialog.dismiss();
        // doInBackground here always returns true, so onSuccess runs unless a subclass overrides
        // it to return false.
        if (result) {
            onSuccess();
        }
    }

    protected abstract void onSuccess();
}
