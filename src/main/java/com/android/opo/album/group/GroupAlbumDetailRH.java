/*
 * Fetches the settings of one group album with a GET request keyed by the album's id, sending the
 * user's token and the theme version code as headers. The reply is parsed as one JSON object and
 * written into the GroupAlbum given to the constructor, so callers read the result from that same
 * instance.
 */
package com.android.opo.album.group;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;
import com.android.volley.Request.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAlbumDetailRH extends RequestHandler {
    private GroupAlbum album;

    public GroupAlbumDetailRH(BaseActivity act, GroupAlbum album, int themeVerCode) {
        super(act);
        String token = UserMgr.get().uInfo.token;
        this.mapHeader.put("token", token);
        this.mapHeader.put("versionCode", String.valueOf(themeVerCode));// 主题版本号
        this.album = album;
    }

    @Override
    protected String getURL() {
        return String.format("https://opo.example/opoAPI/v2/albums/group/info?albumId=%s", album.id);
    }

    @Override
    protected int getHttpMothod() {
        return Method.GET;
    }

    @Override
    protected void unpack(String result) throws JSONException {
        JSONObject json = new JSONObject(result);

        album.setSettingJSON(json);
    }
}
