/*
 * Crop screen variant that uploads the cropped picture as an album cover. prepareUpload first asks
 * the server through SetLocalCoverRH for an upload key, token and download URL. startUpLoad then
 * pushes the cropped bitmap's bytes with the Qiniu UploadManager. On success the new bytes are
 * written into the image caches under the cover keys, the url and key go back as the result, and a
 * home album refresh broadcast is sent. Cancelling the progress dialog aborts the first request,
 * or during the upload sets isCancel, which the upload's cancellation signal returns.
 */
package com.android.opo.album.group;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.AlbumDoc;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.upload.CutPhotoActivity;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;

import org.json.JSONObject;

public class GroupAlbumCutPhotoActivity extends CutPhotoActivity {
    AlbumDoc childImage;
    int type;
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras come from GroupAlbumCoverSettingActivity.toCutPhotoActivity; type falls back to 1
        // when absent.
        childImage = (AlbumDoc) getIntent().getSerializableExtra("pic");
        id = getIntent().getStringExtra("id");
        type = getIntent().getIntExtra("type", 1);
    }

    @Override
    protected void prepareUpload() {
        progressDialog.setMessage(R.string.album_cover).show();
        // During this first phase, cancelling the dialog cancels the tagged server request.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                GlobalXUtil.get().cancelRequest(TAG);
            }
        });
        final SetLocalCoverRH rh = new SetLocalCoverRH(this, childImage, id,
                type);
        OPORequest req = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler _rh) {
                // The dialog is dismissed only on failure; on success it stays up through the
                // upload, and the upload's completion handler dismisses it.
                if (!TextUtils.isEmpty(rh.failReason)) {
                    progressDialog.dismiss();
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    startUpLoad(rh.uploadKey, rh.uploadToken, rh.downloadUrl);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);

            }
        });
        GlobalXUtil.get().sendRequest(req, TAG);
    }

    @Override
    protected void startUpLoad(final String uploadKey,
                               final String uploadToken, final String downURL) {
        // The bitmap is compressed at quality 100, and the same bytes are reused by doCache after
        // a successful upload.
        final byte[] data = OPOTools.Bitmap2Bytes(bitmap, 100);
        // Resetting the flag and replacing the cancel listener moves cancellation from the server
        // request to the upload itself.
        isCancel = false;
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                isCancel = true;
            }
        });
        UploadManager uploadMgr = GlobalXUtil.get().getUploadMgr();
        uploadMgr.put(data, uploadKey, uploadToken,

                new UpCompletionHandler() {

                    @Override
                    public void complete(String key, ResponseInfo rinfo,
                                         JSONObject response) {
                        progressDialog.dismiss();

                        if (rinfo.isOK()) {
                            // The caches are refreshed before the result is returned, so the cover
                            // screen displays the new picture under its keys.
                            doCache(uploadKey, data);
                            Intent intent = new Intent();
                            intent.putExtra("url", downURL);
                            intent.putExtra("fileId", uploadKey);
                            setResult(RESULT_OK, intent);
                            sendBroadcast(new Intent("act.home.album.refresh"));
                        } else {
                            // A cancelled upload returns without onClickBack, so the user stays on
                            // the crop screen.
                            if (rinfo.isCancelled()) {
                                return;
                            } else {
                                OPOToast.show(R.drawable.ic_warning,
                                        R.string.upload_fail);
                                setResult(RESULT_CANCELED);
                            }
                        }
                        // Reached after success or a real failure, closing the screen with
                        // whichever result was set.
                        onClickBack();
                    }
                }, new UploadOptions(null, null, false, null,
                new UpCancellationSignal() {
                    // Returns isCancel, which the dialog's cancel listener sets to true.
                    @Override
                    public boolean isCancelled() {
                        return isCancel;
                    }
                }));
    }

    // replaces the cached cover images with the freshly uploaded data
    private void doCache(String uploadKey, byte[] data) {
        // Both keys the cover screen uses are rewritten, so key "k1" gives "k1_cover" and
        // "k1_coverDetail".
        String[] fileArray = {String.format("%s_%s", uploadKey, "cover"), String.format("%s_%s", uploadKey, "coverDetail")};
        for (int n = 0; n < fileArray.length; n++) {
            String file = fileArray[n];
            // Stale entries are dropped from the memory and disk caches before the new bytes are
            // written.
            ImageLoader.getInstance().getMemoryCache().remove(file);
            ImageLoader.getInstance().getDiskCache().remove(file);
            // Each copy is written to a file in the picture cache directory named by the hashCode
            // of its key.
            String cachePicPath = FileMgr.getPictureCachePath(getApplicationContext())
                    + File.separator + file.hashCode();
            FileMgr.writeFile(cachePicPath, data);
        }

    }
}
