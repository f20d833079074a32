/*
 * Deletes backed-up photos from device storage and from the MediaStore images table on a
 * background thread. The single Boolean argument selects the mode. True removes every path in the
 * shared mapBackUpList, and false removes the files behind the shared backupList documents. Both
 * lists are read from the SystemAlbumGlobalData singleton. Once deletion finishes, the recognition
 * data is rebuilt on the main thread.
 */
package com.android.opo.connect;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.android.opo.album.AlbumDoc;
import com.android.opo.album.system.SystemAlbumGlobalData;
import com.android.opo.clearlike.ClearLikePicData;
import com.android.opo.clearlike.ClearLikePicDeleteUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Only the ContentResolver is kept, not the Context passed in.
 */
public class BackupDeleteTask extends AsyncTask<Boolean, Integer, Boolean>{
    private ContentResolver resolver;
    public BackupDeleteTask(Context context){
        resolver=context.getContentResolver();
    }
    @Override
    protected Boolean doInBackground(Boolean... params) {
        // Exactly one argument must be passed. Calling execute() with none throws on params[0],
        // and passing null throws when it is unboxed. The result is always true.
        boolean isRemoveAll=params[0];
        if (isRemoveAll){
            //删除手机上所有的备份照片
            removeAllBackupPhoto();
        }else{
            removeRecentBackupPhoto();
        }
        return true;
    }

    /**
     * 删除备份列表中的所有照片
     */
    protected void removeRecentBackupPhoto() {
        List<AlbumDoc> backupList = SystemAlbumGlobalData.get().backupList;
        for (AlbumDoc doc : backupList) {
            String filePath;
            // For type 3 the file removed is topPic.topUrl, not detailPic.url.
            if(doc.type==3) {//视频
                filePath = doc.topPic.topUrl;
                //本地不存在的视频
                if (!new File(doc.detailPic.url).exists()) {
                    new File(doc.detailPic.url).delete();
                    resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{doc.detailPic.url});
                }
            }else {
                filePath = doc.detailPic.url;
            }
            File f = new File(filePath);
            // Only an existing regular file triggers the three deletions. An entry whose file is
            // already gone is skipped, and its MediaStore row is left as it is.
            if (f.exists() && f.isFile()) {
                //从互斥的相册中将照片删除
                ClearLikePicDeleteUtils.deleteImg(doc);
                f.delete();
                //从系统相册删除
                resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{filePath});
            }
        }
    }

    /**
     * 删除备份到手机上的所有照片
     */
    protected void removeAllBackupPhoto() {
        // Map keys are treated as absolute file paths, and the Boolean values are not read here.
        for (Map.Entry<String,Boolean> entity:SystemAlbumGlobalData.get().mapBackUpList.entrySet()){
            File file=new File(entity.getKey());
            if (file.exists()&&file.isFile()){
                //删除所有的备份到手机上的数据
                SystemAlbumGlobalData.get().deleteBackupDataTwo(entity.getKey());
                //删除本地的所有照片
                file.delete();
                //从系统相册中删除
                resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{entity.getKey()});
            }
        }
    }

    /**
     * Runs on the main thread only after doInBackground has returned.
     */
    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        //重新获取识别数据
        ClearLikePicData.get().dealIdentifyData();
    }

}
