/*
 * Uploads the docs in SystemAlbumGlobalData's backup list to a device at a given IP, one at a
 * time. start stores the IP and calls backupSystemAlbum, which sends the doc at the current
 * position. Each upload's completion goes to backupSucCallback, which advances the position and
 * calls backupSystemAlbum again, so the chain runs until the list is used up or a pause, stop or
 * network change interrupts it. When the list is done, finish sends an update request to the
 * device. The uploading flag stops resume from starting a second upload while one is in flight.
 */
package com.android.opo.connect;

import android.content.Context;

import com.android.opo.GlobalXUtil;
import com.android.opo.album.AlbumDoc;
import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

public class SystemAlbumBackupService extends BaseBackupOrRestoreService {

    private String ip;
    private boolean uploading;
    /**
     * Both uploaders read cancellation from the inherited isStop flag and report each result to
     * backupSucCallback, which continues the chain.
     */
    private SystemAlbumPhotoBackup photoBackup = new SystemAlbumPhotoBackup() {

        @Override
        protected boolean isCanceled() {
            return isStop;
        }

        @Override
        protected void callback(boolean isSuc, long size) {
            backupSucCallback(isSuc, size);
        }
    };
    private SystemAlbumVideoBackup videoBackup = new SystemAlbumVideoBackup() {
        @Override
        protected boolean isCanceled() {
            return isStop;
        }

        @Override
        protected void callBack(boolean isSuc, long size) {
            backupSucCallback(isSuc, size);
        }
    };

    public SystemAlbumBackupService(Context context) {
        super(context, 0);
    }

    /**
     * count and memory grow only when isSuc is true. A failed doc is skipped, not retried.
     */
    private void backupSucCallback(boolean isSuc, long size) {
        // Cleared before the next step, so a later resume can restart the chain if this step ends
        // without starting another upload.
        uploading = false;
        if (isSuc) {
            count++;
            memory += size;
        }
        // 更新到下一个
        position++;
        // Publishes progress before moving on to the doc at the new position.
        refreshInfo();
        backupSystemAlbum();
    }

    @Override
    public void start(Object... objs) {
        super.start(objs);
        // The first argument must be the device IP as a String; it is used for the upload calls
        // and the update and pause URLs.
        this.ip = (String) objs[0];
        backupSystemAlbum();
    }

    @Override
    public void stop() {
        super.stop();
        // Besides setting the inherited stop state, tells the device to pause through
        // sys_upload_pause.
        stopBackup();
    }

    @Override
    public void resume() {
        super.resume();
        isPause = false;
        // If an upload is still running, its callback continues the chain, so starting here as
        // well would send two docs at once.
        if (!uploading) {
            backupSystemAlbum();
        }
    }

    private void backupSystemAlbum() {
        // 网络检查
        int status = GlobalXUtil.get().getConnectStatus();
        // These two status values only refresh the break info; no upload starts and no callback
        // follows.
        boolean isNetChange = (status == 3 || status == 10016);
        if (isNetChange) {
            refreshBreakInfo();
        } else if (!isPause && !isStop) {
            List<AlbumDoc> backupList = SystemAlbumGlobalData.get().backupList;
            int totalCount = backupList.size();
            // A status of 1 takes the finish branch, the same as a used-up list.
            if (position < totalCount && status != 1) {
                // Shows progress before the first upload starts, since later refreshes happen only
                // in the callback.
                if (position == 0) {
                    refreshInfo();
                }
                AlbumDoc doc = backupList.get(position);
                int type = doc.type;
                if (type == 1) {
                    uploading = true;
                    photoBackup.backup(ip, doc, totalCount, position);
                } else if (type == 3) {
                    uploading = true;
                    videoBackup.backup(context, ip, doc, totalCount, position);
                }
            } else {
                finish();
            }// end_if
        }// end_if
    }

    @Override
    protected void finish() {
        // Runs the base finish first, then tells the device to update its list.
        super.finish();
        updateBackupList();
    }

    private void updateBackupList() {
        // Both listeners are empty, so the result of this request is ignored.
        String updateUrl = "http://" + ip + "/system_album_update";
        // 参数
        SystemAlbumUpdateRH rh = new SystemAlbumUpdateRH(updateUrl);

        // 请求
        Response.Listener<RequestHandler> listener = new Response.Listener<RequestHandler>() {

            @Override
            public void onResponse(RequestHandler response) {
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        OPORequest request = new OPORequest(rh, listener, errorListener);
        GlobalXUtil.get().sendRequest(request);
    }


    private void stopBackup() {
        // The response and any error are ignored here as well.
        String stopUrl = "http://" + ip + "/sys_upload_pause";
        // 参数
        StopBackOrRestoreRH rh = new StopBackOrRestoreRH(stopUrl);

        // 请求
        Response.Listener<RequestHandler> listener = new Response.Listener<RequestHandler>() {

            @Override
            public void onResponse(RequestHandler response) {
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        OPORequest request = new OPORequest(rh, listener, errorListener);
        GlobalXUtil.get().sendRequest(request);
    }

}
