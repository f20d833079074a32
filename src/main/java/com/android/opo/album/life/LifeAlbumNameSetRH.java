/*
 * Sends one text value for a life album with the user's token as a header; the value is wrapped as
 * the "data" field of a JSON body, and unpack reads nothing from the response. The auth and
 * description handlers subclass it and change only the endpoint.
 */
package com.android.opo.album.life;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeAlbumNameSetRH extends RequestHandler {
    private String content;
    public LifeAlbumNameSetRH(BaseActivity act, String content) {
        super(act);
        String token = UserMgr.get().uInfo.token;
        mapHeader.put("token", token);
        this.content = content;
    }

    @Override
    protected String getURL() {
        String url = "http://api.albumservice.example/opoAPI/v2/albums/life/name";
        return url;
    }

    @Override
    protected void unpack(String result) throws JSONException {
    }

    /**
     * For example, content "Trip" gives {"data":"Trip"}; if building the JSON fails, an empty
     * string is sent instead.
     */
    @Override
    protected String pack() {
        JSONObject obj;
        String content = "";
        try {
            obj = new JSONObject();
            obj.put("data", this.content);
            content = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return content;
    }

}
