/*
 * Request handler for one page of a group album's day list. It adds an albumUserId filter to the
 * base AlbumDayRH paging parameters and builds GroupAlbumDoc items from the albumDocList array.
 */
package com.android.opo.album.group;

import android.graphics.Point;

import com.android.opo.BaseActivity;
import com.android.opo.album.Album;
import com.android.opo.album.AlbumDayRH;
import com.android.opo.album.AlbumDoc;

public class GroupAlbumDayRH extends AlbumDayRH {
    private String albumUserId;

    public GroupAlbumDayRH(BaseActivity act, Point size, String nextId,
                           int limit, String order, int firstPage, Album album,
                           String albumUserId) {
        super(act, size, nextId, limit, order, firstPage, album);
        this.albumUserId = albumUserId;
    }

    /**
     * Delegates with an empty albumUserId, so the URL carries that parameter with no value.
     */
    public GroupAlbumDayRH(BaseActivity act, Point size, String nextId,
                           int limit, String order, int firstPage, Album album) {
        this(act, size, nextId, limit, order, firstPage, album, "");
    }

    @Override
    protected String getURL() {
        // size.x and size.y fill width and height, and the paging values nextId, limit, order and
        // firstPage pass through unchanged.
        String url = String
                .format("http://api.example/opoAPI/v2/albums/group/day?width=%d&height=%d&mode=0&nextId=%s&limit=%d&order=%s&albumId=%s&albumUserId=%s&firstPage=%d",
                        size.x, size.y, nextId,
                        limit, order, album.id, albumUserId, firstPage);
        return url;
    }

    @Override
    protected AlbumDoc genAlbumDoc() {
        return new GroupAlbumDoc();
    }

    @Override
    protected String getJSONArrayKey() {
        return "albumDocList";
    }
}
