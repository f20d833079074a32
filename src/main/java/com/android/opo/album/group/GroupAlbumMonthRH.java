/*
 * Month request for a group album. It reuses the size, day format, limit and order held by
 * AlbumMonthRH and adds the album id, album user id, next id and first-page flag to the query.
 */
package com.android.opo.album.group;

import android.graphics.Point;

import com.android.opo.BaseActivity;
import com.android.opo.album.AlbumMonthRH;

public class GroupAlbumMonthRH extends AlbumMonthRH {

    private String albumId;
    private String albumUserId;
    private String nextId;
    private int firstPage;

    public GroupAlbumMonthRH(BaseActivity act, Point size, int dayFormat, int limit, String orderBy,
                             String albumId, String albumUserId, String nextId, int firstPage) {
        super(act, size, dayFormat, limit, orderBy);
        this.albumId = albumId;
        this.albumUserId = albumUserId;
        this.nextId = nextId;
        this.firstPage = firstPage;
    }

    @Override
    protected String getURL() {
        // size.x and size.y become the width and height parameters, and mode is fixed at 2 for
        // every request.
        String url = String.format("http://api.example/opoAPI/v2/albums/group/month/new?width=%d&height=%d&mode=2&dayFormat=%d&limit=%d&order=%s&albumId=%s&albumUserId=%s&nextId=%s&firstPage=%d",
                size.x, size.y, dayFormat, limit, order, albumId, albumUserId, nextId, firstPage);
        return url;
    }
}
