/*
 * Deletes the given photos on a background thread: for each AlbumDoc it removes every entry with
 * the same url from the nested ClearLikePicData map, drops its stored record, deletes the file,
 * removes the MediaStore row with that path and broadcasts a media-scan intent for it. It then
 * logs two stats and, back on the UI thread, calls dealIdentifyData.
 */
package com.android.opo.clearlike;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.android.opo.album.AlbumDoc;
import com.android.opo.stat.ActionStat;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ClearLikeDeleteTask extends AsyncTask<List<AlbumDoc>,Integer,Boolean> {

    public Context context;
    private ContentResolver resolver;


    public ClearLikeDeleteTask(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
    }

    @Override
    protected Boolean doInBackground(List<AlbumDoc>... params) {
        // Only the first list passed to execute is read; any further lists are ignored.
        List<AlbumDoc> albumDocList = params[0];
        for(AlbumDoc albumDoc : albumDocList) {
            //删除妙想数据
            Iterator<Map.Entry<Integer, Map<Integer, List<AlbumDoc>>>> iterator = ClearLikePicData.get().mapClearedPicIdentify.entrySet().iterator();
            while(iterator.hasNext()){
                Map.Entry<Integer,Map<Integer,List<AlbumDoc>>> entry = iterator.next();
                Iterator<Map.Entry<Integer, List<AlbumDoc>>> iterator2 = entry.getValue().entrySet().iterator();
                while(iterator2.hasNext()) {
                    Map.Entry<Integer, List<AlbumDoc>> entry2 = iterator2.next();
                    Iterator<AlbumDoc> iterator3 = entry2.getValue().iterator();
                    while (iterator3.hasNext()) {
                        // Removal goes through the iterator so the list can shrink while being
                        // walked; matching is by url string equality, so every copy of the path is
                        // dropped, and emptied inner lists and maps stay in place.
                        if (iterator3.next().detailPic.url.equals(albumDoc.detailPic.url)) {
                            iterator3.remove();
                        }
                    }
                }
            }

            ClearLikePicData.get().deleteClearPicData(albumDoc.detailPic.url);
            //删除图片文件
            File avatarFile = new File(albumDoc.detailPic.url);
            // The scan intent targets the same path whose file and MediaStore row are removed
            // below.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(avatarFile));
            if(avatarFile.exists()){
                avatarFile.delete();
            }
            // The MediaStore row is matched on its DATA column against the exact path and is
            // removed whether or not the file existed.
            resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{albumDoc.detailPic.url});

            context.sendBroadcast(intent);
        }
        // The first event counts the run once; the second adds the number of photos passed in,
        // including ones whose files were already missing.
        ActionStat.privacyAlbumActionStat(context, 10038, "sid_clear_like_pic_count", 1);
        ActionStat.privacyAlbumActionStat(context, 10039, "sid_clear_like_pic_delete_count", albumDocList.size());

        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // onPostExecute runs on the UI thread after all removals, so dealIdentifyData sees the
        // updated map.
        ClearLikePicData.get().dealIdentifyData();
    }
}
