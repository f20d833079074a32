/*
 * Sends the album's visibility value, reusing LifeAlbumNameSetRH's token header and "data" body
 * with only the endpoint changed.
 */
package com.android.opo.album.life;

import com.android.opo.BaseActivity;

public class LifeAlbumAuthSetRH extends LifeAlbumNameSetRH {

    public LifeAlbumAuthSetRH(BaseActivity act, String content) {
        super(act, content);
    }

    @Override
    protected String getURL() {
        String url = "http://api.albumservice.example/opoAPI/v2/albums/life/auth";
        return url;
    }

}
