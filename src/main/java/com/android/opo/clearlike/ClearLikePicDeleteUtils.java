/*
 * Removes a photo, matched by its url, from every identify list in the shared instance's
 * mapClearedPicIdentify.
 */
package com.android.opo.clearlike;

import com.android.opo.album.AlbumDoc;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ClearLikePicDeleteUtils {
    /**
     * Also deletes the photo's cache row first, so a later scan does not restore it.
     */
    public static void deleteImg(AlbumDoc albumDoc) {
        ClearLikePicData.get().deleteClearPicData(albumDoc.detailPic.url);

        Iterator<Map.Entry<Integer, Map<Integer, List<AlbumDoc>>>> it = ClearLikePicData.get().mapClearedPicIdentify.entrySet().iterator();
        while (it.hasNext()){
            Map.Entry<Integer, Map<Integer, List<AlbumDoc>>> itemEntry = it.next();
            Iterator<Map.Entry<Integer, List<AlbumDoc>>> iterator = itemEntry.getValue().entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry<Integer, List<AlbumDoc>> item = iterator.next();
                List<AlbumDoc> listAlbumDocs = item.getValue();

                // Lists and time entries left empty stay in the map.
                for (AlbumDoc doc : listAlbumDocs){
                    if (doc.detailPic.url.equals(albumDoc.detailPic.url)){
                        listAlbumDocs.remove(doc);
                        // Breaking right after the removal keeps the for-each from stepping on the
                        // changed list, so at most one match leaves each list.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same removal without touching the cache, so a cache row with ignore 0 still brings the photo
     * back on the next scan.
     */
    public static void deleteImg(String url){
        Iterator<Map.Entry<Integer, Map<Integer, List<AlbumDoc>>>> it = ClearLikePicData.get().mapClearedPicIdentify.entrySet().iterator();
        while (it.hasNext()){
            Map.Entry<Integer, Map<Integer, List<AlbumDoc>>> itemEntry = it.next();
            Iterator<Map.Entry<Integer, List<AlbumDoc>>> iterator = itemEntry.getValue().entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry<Integer, List<AlbumDoc>> item = iterator.next();
                List<AlbumDoc> listAlbumDocs = item.getValue();

                for (AlbumDoc doc : listAlbumDocs){
                    if (doc.detailPic.url.equals(url)){
                        listAlbumDocs.remove(doc);
                        break;
                    }
                }
            }
        }
    }
}
