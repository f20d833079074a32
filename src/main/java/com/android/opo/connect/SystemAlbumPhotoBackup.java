/*
 * Uploads one album photo to a connected host's /sys_upload endpoint on a new thread and reports
 * the outcome on the Handler's thread. backup packs the file path as fileId plus size, time,
 * rotation, location and position/totalCount into a JSON "doc" parameter. It uploads through
 * UploadFile.upload("image"), which is cancelled through isCanceled. It then posts message 0 with
 * success and file length, which handleMessage passes to callback. Subclasses supply both the
 * cancel check and the result handler.
 */
package com.android.opo.connect;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.opo.album.AlbumDoc;
import com.android.opo.net.UploadFile;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：隐私相册中--备份与恢复--照片备份--备份过程管理类
 */
  public abstract class SystemAlbumPhotoBackup {

    /**
     * Handler() binds to the looper of the thread that creates this object, so callback runs on
     * that thread.
     */
    private Handler handler = new Handler(){
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                Bundle data = msg.getData();
                boolean success = data.getBoolean("success");
                long memory = data.getLong("memory");
                callback(success, memory);
                break;
            default:
                break;
            }
            // This also removes other queued messages with the same what, so results queued in the
            // meantime are not delivered separately.
            removeMessages(msg.what);
        }

    };
    
    public void backup(final String connected_ip, final AlbumDoc doc, final int totalCount, final int position) {

        final String backupUrl = "http://"  + connected_ip + "/sys_upload";
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    Map<String,String> requestParams = new HashMap<String, String>();
                    
                    String filePath =doc.detailPic.url;
                    JSONObject json = new JSONObject();
                    json.put("fileId", filePath);
                    json.put("width", doc.width);
                    json.put("height", doc.height);
                    json.put("time", doc.time);
                    json.put("degree", doc.degree);
                    json.put("lat", doc.address.lat);
                    json.put("lng", doc.address.lng);
                    json.put("position", position);
                    json.put("totalCount",totalCount);
                    String value = json.toString();
                    requestParams.put("doc",value);
                    File f = new File(filePath);
                    boolean isSuccess = new UploadFile(f,backupUrl,requestParams){
                        protected boolean isCancelled(){
                            return SystemAlbumPhotoBackup.this.isCanceled();
                        }
                    }.upload("image");
                    Message msg = new Message();
                    msg.what = 0;
                    Bundle data = new Bundle();
                    data.putBoolean("success", isSuccess);
                    // File.length() is 0 for a missing file; the length is sent whether or not the
                    // upload succeeded.
                    data.putLong("memory", f.length());
                    msg.setData(data);
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    protected abstract boolean isCanceled();
    protected abstract void callback(boolean b, long memory);
}
