/*
 * Downloads a theme zip to the shared theme directory, unpacks it there and reports the result,
 * and can also remove a theme on the server and then delete its local folder. download runs an
 * OPODownloader whose background step unzips only after the download succeeds. The UI callback
 * then shows a toast, deletes the zip on success, and calls the onSuccess or onError hook.
 * Subclasses override those empty hooks to react to the outcome.
 */
package com.android.opo.setting;

import android.text.TextUtils;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.net.OPODownloader;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.FileMgr;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.IOException;

/**
 * 
 *         下载更新主题
 */
public class DownLoadTheme {

    /**
     * Zip path built in download and read later by the downloader's background and completion
     * callbacks through the enclosing instance.
     */
    private String    filename;

    private BaseActivity mContext;

        

    public DownLoadTheme(BaseActivity baseActivity) {
        this.mContext = baseActivity;
    }

    /***
     * 下载主题到本地
     * @param version 版本
     * @param downLoadUrl 下载zip地址
     */
    public void download(String version, String downLoadUrl) {
        // For version "5" this gives "<theme dir>/5.zip", inside the same directory the archive is
        // later unpacked into.
        filename = FileMgr.getCommonThemePath(mContext)+"/"+version+".zip";
        OPODownloader downloader = new OPODownloader(downLoadUrl, filename) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Extraction runs here, off the UI thread, only when the base download reported
                // success.
                boolean result = super.doInBackground(params);
                if (result) {
                    try {
                        FileMgr.unZipFolder(filename, FileMgr.getCommonThemePath(mContext), true);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // An extraction failure becomes an overall failure, so onPostExecute shows
                        // the error toast instead of success.
                        result = false;
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (aBoolean) {
                    OPOToast.show(R.drawable.ic_succeed, R.string.download_success);
                    // The zip is removed only after a successful unzip; on failure the file is
                    // left in place.
                    File file = new File(filename);
                    if (file.exists()) {
                        file.delete();
                    }
                    DownLoadTheme.this.onSuccess();
                } else {
                    DownLoadTheme.this.onError();
                    OPOToast.show(R.drawable.ic_warning, R.string.download_error);
                }
            };

        };
        downloader.execute();
    }
  
    /****
     * 移除主题
     * @param id 主题Id
     */
    public void deleteTheme(final String id, final int version) {
        // rh is captured so the response listener can read its failReason after the request
        // completes.
        final DeleteThemeRH rh = new DeleteThemeRH(mContext, id, true);
        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

            @Override
            public void onResponse(RequestHandler response) {
                // An empty failReason means the server accepted the removal. The local folder
                // "<theme dir>/<id>_<version>" is deleted only then. A non-empty reason produces
                // no toast.
                if (TextUtils.isEmpty(rh.failReason)) {
                    FileMgr.deleteDirctory(FileMgr.getCommonThemePath(mContext) + "/" + id + "_"
                            + version);
                    OPOToast.show(R.drawable.ic_succeed, R.string.remove_success);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                OPOToast.show(R.drawable.ic_warning, R.string.net_error);
            }
        });

        GlobalXUtil.get().sendRequest(request);
    }

    protected void onPreExecute() {
    }

    /**
     * Empty hook, called after a successful download and unzip.
     */
    protected void onSuccess() {
    }

    /**
     * Empty hook, called when the download or the unzip fails.
     */
    protected void onError() {
    }

}
