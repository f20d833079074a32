/*
 * Moves a picture selection into the private album instead of sending it on, reusing the selection
 * screen's list, ticks and bottom bar from Upload2SelectPicture. ensure() is overridden, so
 * tapping the count button starts a background task rather than leaving the screen at once. The
 * task stamps each picked AlbumDoc, records its size, passes its file to FileMgr.copyFile into the
 * private album folder and rewrites its url and fileId. Only when that finishes does the screen
 * close, always returning RESULT_OK to its caller with the updated list and scroll state.
 */
package com.android.opo.selector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;

import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.login.UserMgr;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.Serializable;

public class Privacy2SelectPicture extends Upload2SelectPicture {
    private static final String TAG = Privacy2SelectPicture.class.getSimpleName();

    private String userId;
    /**
     * Read from the launching intent's "pw" extra; together with userId it picks the private album
     * folder.
     */
    private String password;
    private OPOProgressDialog progressDialog;
    private CutOrCopyFileTask task;

    public Privacy2SelectPicture(PictureSelectorActivity pAct) {
        super(pAct);

        password = pAct.getIntent().getStringExtra("pw");
        userId = UserMgr.get().uInfo.userId;
        progressDialog = new OPOProgressDialog(pAct).setMessage(R.string.loading_dialog_msg);
    }

    @Override
    protected void ensure() {
        task = new CutOrCopyFileTask();
        task.execute();
    }

    @Override
    protected int getLimitCount() {
        // With no real cap, the base class hides the "n/limit" counter and never shows the
        // too-many toast.
        return Integer.MAX_VALUE;
    }


    private class CutOrCopyFileTask extends AsyncTask<Void, Integer, Boolean> {
        private String dirPath;

        public CutOrCopyFileTask() {
            // The folder path is resolved once on the UI thread, before the task runs, and is
            // shared by every file in the batch.
            dirPath = FileMgr.getPrivacyAlbumDocDir(act, userId, password);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // One clock reading serves the whole batch: every doc gets the same time in seconds,
            // and it seeds every destination file name.
            long currTime = System.currentTimeMillis();
            for (int i=0; i<lstSelectImage.size(); i++) {
                AlbumDoc doc = lstSelectImage.get(i);

                doc.time = (int) (currTime/1000);

                String srcPath = ImageDownloader.Scheme.FILE.crop(doc.detailPic.url);

                Point size = OPOTools.readPictureSize(srcPath);
                // Pictures stored rotated by a quarter turn report swapped axes, so width and
                // height are exchanged; for example, a 4000x3000 file at 90 degrees is recorded as
                // 3000 wide and 4000 high.
                if (doc.degree == 90 || doc.degree == 270) {
                    doc.width = size.y;
                    doc.height = size.x;
                } else {
                    doc.width = size.x;
                    doc.height = size.y;
                }

                // i is added to the long clock value, so names differ per index; for example, with
                // currTime 5000 the files are named 5000, 5001, 5002.
                String destPath = dirPath + File.separator + (i + currTime);
                FileMgr.copyFile(srcPath, destPath);

                // The doc keeps only the bare file name, not the full path, and its fileId is that
                // name's hash code.
                doc.detailPic.url = new File(destPath).getName();
                doc.detailPic.fileId = String.valueOf(doc.detailPic.url.hashCode());
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressDialog.dismiss();

            // Unlike the base ensure(), this always returns the result to the caller and never
            // opens the upload screen.
            Bundle data = act.data;
            data.putSerializable("pic_list", (Serializable) lstSelectImage);
            data.putInt("pic_selor_lst_pos", act.getCurrScrollPosition());
            data.putInt("pic_selor_top_idx", act.getFoldListIdx());
            data.putInt("pic_selor_list_y", act.getCurrScrollY());
            Intent i = new Intent();
            i.putExtras(data);
            act.setResult(Activity.RESULT_OK, i);
            act.finish();
            act.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

        }
    }
}
