/*
 * Runs a two-page picture editor for one album document and uploads the edited picture. It decodes
 * the cached detail picture into the shared bitmap field, which the crop page and the filter page
 * read and replace in turn. Finishing runs in a fixed order: crop and filter on a background task,
 * then a server request that returns new picture info plus an upload key and token, then the byte
 * upload through the Qiniu upload manager. After that it overwrites the local cache file and
 * returns the updated document with RESULT_OK. When the cached file is missing, isInit stays false
 * and the cancel and finish buttons simply leave.
 */
package com.android.opo.gallery;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.Album;
import com.android.opo.album.AlbumDoc;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPOConfirmDialog;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.AppInfoMgr;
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

public class PictureBeautifyActivity extends BaseActivity implements View.OnClickListener {

    private TextView cancelBtn, finishBtn;
    private Button toCutPageBtn, toFilterPageBtn;
    private FrameLayout contentParent;

    /**
     * Both page controllers hold this activity and work on its bitmap field directly, so they must
     * be created before that bitmap is decoded and refreshed.
     */
    protected PictureBeautifyFilter filterCtrler;
    protected PictureBeautifyCut cutCtrler;

    /**
     * Starts as the decoded cache file, and getResult on each page replaces it. Its final width
     * and height go into the edit request and onto the document.
     */
    protected Bitmap bitmap;
    /**
     * True only when the cache file existed and was decoded. It gates the confirm dialog, the page
     * visibility and whether finishing uploads or just exits.
     */
    protected boolean isInit;
    protected OPOProgressDialog pb;
    /**
     * Read from the "albumDoc" extra. Its detailPic.fileId locates the cache file, and the same
     * object is returned, updated, on success.
     */
    protected AlbumDoc doc;

    private OPOConfirmDialog confirmDialog;
    /**
     * Polled by the upload's cancellation signal and set when the progress dialog is cancelled
     * during the byte upload.
     */
    private boolean isCancel = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before decodeBitmapFromFile, because getImagePath dereferences
        // doc.detailPic.
        doc = (AlbumDoc) getIntent().getSerializableExtra("albumDoc");

        setContentView(R.layout.picture_beautify);

        pb = new OPOProgressDialog(this);
        cutCtrler = new PictureBeautifyCut(this);
        filterCtrler = new PictureBeautifyFilter(this);

        cancelBtn = (TextView) findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);

        finishBtn = (TextView) findViewById(R.id.finish_btn);
        finishBtn.setOnClickListener(this);

        toCutPageBtn = (Button) findViewById(R.id.cut_pic_page_btn);
        toCutPageBtn.setOnClickListener(this);

        toFilterPageBtn = (Button) findViewById(R.id.pic_filter_page_btn);
        toFilterPageBtn.setOnClickListener(this);

        contentParent = (FrameLayout) findViewById(R.id.content_parent);

        // Both pages are stacked full size in one FrameLayout. The crop page starts shown and the
        // filter page starts INVISIBLE.
        contentParent.addView(cutCtrler.getView(), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentParent.addView(filterCtrler.getView(), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        filterCtrler.getView().setVisibility(View.INVISIBLE);

        confirmDialog = new OPOConfirmDialog(this).setMessage(R.string.is_give_up_edit_pic);
        // The left button has an empty handler, so the dialog just closes and editing goes on. The
        // right button leaves through exit.
        confirmDialog.setButton(R.string.cancel, R.string.ensure, new OPOConfirmDialog.OnBtnClickListener() {
            @Override
            public void onLeftBtnClick() {
            }

            @Override
            public void onRightBtnClick() {
                PictureBeautifyActivity.this.exit();
            }
        });

        // Each refresh reads act.bitmap, so they run only after a successful decode. If the decode
        // fails, the crop page is hidden as well, so no page shows.
        isInit = decodeBitmapFromFile();
        if (isInit) {
            filterCtrler.refresh();
            cutCtrler.refresh();
        } else {
            cutCtrler.getView().setVisibility(View.GONE);
        }
    }

    /**
     * Calls the base class back handler directly, because this class overrides onClickBack to only
     * show the confirm dialog.
     */
    protected void exit() {
        super.onClickBack();
    }

    /**
     * Returns false and leaves bitmap null if the file is missing. Otherwise it decodes a copy
     * sampled against the screen width and rotates it when the degree read from the file is
     * positive.
     */
    private boolean decodeBitmapFromFile() {
        boolean ret = false;
        final String imageCachePath = getImagePath();
        File imgFile = new File(imageCachePath);
        if (imgFile.exists()) {
            bitmap = OPOTools.decodeSampledBitmapFromResource(imageCachePath, AppInfoMgr.get().screenWidth, 0);
            int degree = OPOTools.readPictureDegree(imageCachePath);
            if (degree > 0) {
                bitmap = OPOTools.rotateBitmap(bitmap, degree);
            }
            ret = true;
        }
        return ret;
    }

    /**
     * The file name is the String.hashCode of "<fileId>_detailPic". For example, fileId "abc"
     * hashes the key "abc_detailPic", and that integer, possibly negative, becomes the name. The
     * same key string is evicted from the ImageLoader memory cache after upload.
     */
    protected String getImagePath() {
        final String fileId = String.format("%s_%s", doc.detailPic.fileId, "detailPic");
        String cachePath = FileMgr.getPictureCachePath(getApplicationContext()) + File.separator + fileId.hashCode();
        return cachePath;
    }

    /**
     * The back key always asks for confirmation, even when isInit is false, unlike the cancel
     * button.
     */
    @Override
    public void onClickBack() {
        confirmDialog.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                if (isInit) {
                    confirmDialog.show();
                } else {
                    exit();
                }
                break;
            case R.id.finish_btn:
                getResultAndDoSomething();
                break;
            // Each page button disables itself and re-enables the other. The target page is shown
            // only when a bitmap exists, and the other page is set to GONE.
            case R.id.cut_pic_page_btn:
                toFilterPageBtn.setEnabled(true);
                toCutPageBtn.setEnabled(false);
                cutCtrler.setRedraw(false);
                if (isInit) {
                    cutCtrler.getView().setVisibility(View.VISIBLE);
                }
                filterCtrler.getView().setVisibility(View.GONE);
                break;
            case R.id.pic_filter_page_btn:
                toCutPageBtn.setEnabled(true);
                toFilterPageBtn.setEnabled(false);
                cutCtrler.setRedraw(false);
                if (isInit) {
                    filterCtrler.getView().setVisibility(View.VISIBLE);
                }
                cutCtrler.getView().setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Without a bitmap, finishing just leaves. Otherwise the progress dialog stays up from here
     * until the upload ends or a step fails.
     */
    protected void getResultAndDoSomething() {
        if (isInit) {
            new AsyncTask<Void, Integer, Boolean>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    pb.setMessage(R.string.upload_loading).show();
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        // Crop runs first so any filter is applied to the cropped bitmap. Position
                        // 0, the first list entry, is treated as no filter and skipped.
                        cutCtrler.getResult();
                        if (filterCtrler.getCurrPos() != 0) {
                            filterCtrler.getResult();
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        return false;
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    if (aBoolean) {
                        prepareUpload();
                    } else {
                        pb.dismiss();
                        System.gc();
                        OPOToast.show(R.drawable.ic_warning, R.string.upload_fail);
                    }
                }
            }.execute();
        } else {
            exit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the working bitmap. It then deletes the edit directory holding the filter
        // thumbnails and cancels any request still tagged with TAG.
        if (bitmap != null) {
            bitmap.recycle();
        }

        String path = FileMgr.getGalleryPicEditPath(PictureBeautifyActivity.this);
        FileMgr.deleteDirctory(path);
        GlobalXUtil.get().cancelRequest(TAG);
    }

    private void prepareUpload() {
        // The album's type, the document id and the edited bitmap's size are sent. Cancelling the
        // dialog at this stage cancels the request by tag.
        Album album = (Album) getIntent().getSerializableExtra("album");
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        pb.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                GlobalXUtil.get().cancelRequest(TAG);
            }
        });

        final PictureEditRH rh = new PictureEditRH(this, album.type, doc.docId, width, height);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {
            @Override
            public void onResponse(RequestHandler response) {
                // A non-empty failReason marks a server-side refusal even though the HTTP call
                // succeeded. The message from the server is shown as is.
                if (!TextUtils.isEmpty(rh.failReason)) {
                    pb.dismiss();
                    OPOToast.show(R.drawable.ic_warning, rh.failReason);
                } else {
                    // The document takes the new picture info here, before the bytes are uploaded.
                    doc.topPic = rh.topPic;
                    doc.detailPic = rh.detailPic;
                    doc.downloadUrl = rh.downURL;
                    doc.width = bitmap.getWidth();
                    doc.height = bitmap.getHeight();
                    startUpload(rh.key, rh.uploadToken);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pb.dismiss();
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });
        GlobalXUtil.get().sendRequest(request, TAG);
    }

    /**
     * Replaces the request-stage cancel listener, so cancelling now only sets isCancel for the
     * upload manager to poll.
     */
    private void startUpload(String uploadKey, String uploadToken) {
        isCancel = false;
        pb.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isCancel = true;
            }
        });

        // Encodes at quality 100. The same array is later written to the cache file, so the cache
        // matches what was uploaded.
        final byte[] data = OPOTools.Bitmap2Bytes(bitmap, 100);
        UploadManager uploadMgr = GlobalXUtil.get().getUploadMgr();
        uploadMgr.put(data, uploadKey, uploadToken,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (info.isOK()) {
                            pb.dismiss();
                            OPOToast.show(R.drawable.ic_succeed, R.string.upload_success);
                            // doc.detailPic was already replaced from the response, so both this
                            // file path and the evicted memory-cache key use the new file id.
                            FileMgr.writeFile(getImagePath(), data);
                            final String fileId = String.format("%s_%s", doc.detailPic.fileId, "detailPic");
                            ImageLoader.getInstance().getMemoryCache().remove(fileId);
                            success();
                        } else {
                            // A user cancel closes the dialog without the failure toast.
                            if (info.isCancelled()) {
                                pb.dismiss();
                            } else {
                                pb.dismiss();
                                OPOToast.show(R.drawable.ic_warning, R.string.upload_fail);
                            }
                        }
                    }
                }, new UploadOptions(null, null, false,
                        null, new UpCancellationSignal() {
                    @Override
                    public boolean isCancelled() {
                        return isCancel;
                    }
                })
        );
    }

    /**
     * Hands the updated document back under the same "albumDoc" key it arrived with, then leaves
     * without confirmation.
     */
    protected void success() {
        Intent intent = new Intent();
        intent.putExtra("albumDoc", doc);
        setResult(RESULT_OK, intent);
        exit();
    }
}
