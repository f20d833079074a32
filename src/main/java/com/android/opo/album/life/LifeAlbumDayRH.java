/*
 * Pages day-grouped life album documents from the server, adding the viewed member's userId
 * header, empty when there is no member, and a time parameter to the base day handler. Items are
 * built as LifeAlbumDoc from the "lifeDocList" array.
 */
package com.android.opo.album.life;

import android.graphics.Point;

import com.android.opo.BaseActivity;
import com.android.opo.album.Album;
import com.android.opo.album.AlbumDayRH;
import com.android.opo.album.AlbumDoc;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeAlbumDayRH extends AlbumDayRH {
    private int time;
    @Override
    protected String getURL() {
        // The query carries the picture size, the nextId cursor, limit, order, time and firstPage.
        String url = String.format("http://api.albumservice.example/opoAPI/v2/albums/life/day?width=%d&height=%d&mode=0&nextId=%s&limit=%d&order=%s&time=%d&firstPage=%d"
                , size.x,size.y,nextId, limit, order,time,firstPage);
        return url;
    }


    public LifeAlbumDayRH(BaseActivity act, Point size, String nextId,
            int limit, String order,int firstPage, Album album, int time) {
        super(act, size, nextId, limit, order, firstPage, album);
        LifeAlbum ga = (LifeAlbum)album;
        String userId = "";
        if(ga.member != null){
            userId = ga.member.userId;
        }
        this.mapHeader.put("userId", userId);
        this.time = time;
    }


    @Override
    protected AlbumDoc genAlbumDoc() {
        return new LifeAlbumDoc();
    }


    @Override
    protected String getJSONArrayKey() {
        return "lifeDocList";
    }


    @Override
    protected void setTimeSAndE(JSONObject obj) throws JSONException {
        // Both keys are required: getInt throws JSONException when either is missing.
        this.timeS = obj.getInt("timeS");
        this.timeE = obj.getInt("timeE");
    }

}
