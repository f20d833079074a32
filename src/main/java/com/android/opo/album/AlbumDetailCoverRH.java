/*
 * Requests the cover picture for one album at a given width and height, with the user's token as a
 * header. unpack parses the whole response body into a new Picture stored in coverDetail.
 */
package com.android.opo.album;

import com.android.opo.BaseActivity;
import com.android.opo.home.Picture;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumDetailCoverRH extends RequestHandler {
    public Picture coverDetail;
    private String albumId;
    private int width, height;

    public AlbumDetailCoverRH(BaseActivity act, String albumId, int width,
                              int height) {
        super(act);

        String token = UserMgr.get().uInfo.token;
        mapHeader.put("token", token);

        this.albumId = albumId;
        this.width = width;
        this.height = height;
    }

    @Override
    protected int getHttpMothod() {
        return 0;
    }

    @Override
    protected String getURL() {
        // width and height are formatted with %d and albumId is inserted as given.
        String url = String
                .format("http://opo.example/opoAPI//v2/albums/cover?albumId=%s&width=%d&height=%d&mode=0",
                        albumId, width, height);
        return url;
    }

    @Override
    protected void unpack(String result) throws JSONException {
        // coverDetail stays null until a response has been unpacked, and each unpack replaces it.
        coverDetail = new Picture();

        JSONObject json = new JSONObject(result);
        coverDetail.set(json);
    }
}
