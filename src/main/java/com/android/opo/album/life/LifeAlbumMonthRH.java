/*
 * Month page request for life albums that sends the viewed member's userId as a header and adds
 * firstPage to the query.
 */
package com.android.opo.album.life;

import android.graphics.Point;

import com.android.opo.BaseActivity;
import com.android.opo.album.AlbumMonthRH;

public class LifeAlbumMonthRH extends AlbumMonthRH {
    private int firstPage;
    /**
     * This constructor sends an empty userId and leaves firstPage at 0.
     */
    public LifeAlbumMonthRH(BaseActivity act, Point size, int dayFormat,
            int limit, String order) {
        super(act, size, dayFormat, limit, order);
        mapHeader.put("userId", "");
    }
    
    public LifeAlbumMonthRH(BaseActivity act, Point size, int dayFormat,
            int limit, String order,String userId, int firstPage) {
        super(act, size, dayFormat, limit, order);
        mapHeader.put("userId", userId);
        this.firstPage = firstPage;
    }

    @Override
    protected String getURL() {
        // The query carries the picture size, dayFormat, limit, order and firstPage.
        String url = String.format("http://api.albumservice.example/opoAPI/v2/albums/life/month/new?width=%d&height=%d&mode=2&dayFormat=%d&limit=%d&order=%s&firstPage=%d"
                , size.x, size.y, dayFormat,limit, order, firstPage);
        return url;
    }

}
