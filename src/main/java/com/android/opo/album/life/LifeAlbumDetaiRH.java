/*
 * GET request for life album details that parses the response straight into the LifeAlbum given at
 * construction, through setSettingJSON. Headers carry the user's token and the theme version code.
 */
package com.android.opo.album.life;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;
import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeAlbumDetaiRH extends RequestHandler {
    private LifeAlbum album;
    public LifeAlbumDetaiRH(BaseActivity act,LifeAlbum album, int themeVerCode) {
        super(act);
        String token = UserMgr.get().uInfo.token;
        mapHeader.put("token", token);
        mapHeader.put("versionCode", String.valueOf(themeVerCode));
        this.album = album;
    }

    @Override
    protected String getURL() {
        String url = String.format("http://api.albumservice.example/opoAPI/v2/albums/life/info");
        return url;
    }

    @Override
    protected int getHttpMothod() {
        return Request.Method.GET;
    }

    @Override
    protected void unpack(String result) throws JSONException {
        JSONObject jsonObj = new JSONObject(result);
        // Mutates the shared album in place; a missing required key makes setSettingJSON throw
        // JSONException.
        album.setSettingJSON(jsonObj);
    }

}
