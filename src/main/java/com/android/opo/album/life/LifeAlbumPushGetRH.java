/*
 * Reads the two life-album push switches from the server with a GET request that carries the
 * user's token as a header. unpack stores the "like" value in push[0] and the "comment" value in
 * push[1].
 */
package com.android.opo.album.life;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;
import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeAlbumPushGetRH extends RequestHandler {
    public int[] push;

    public LifeAlbumPushGetRH(BaseActivity act) {
        super(act);
        String token = UserMgr.get().uInfo.token;
        mapHeader.put("token", token);
    }

    @Override
    protected int getHttpMothod() {
        return Request.Method.GET;
    }

    @Override
    protected String getURL() {
        return "https://opo.example/opoAPI/v2/albums/life/pushsetting";
    }

    @Override
    protected void unpack(String result) throws JSONException {
        // push stays null until a reply has been unpacked. A missing key makes getInt throw
        // JSONException.
        push = new int[2];
        JSONObject json = new JSONObject(result);
        push[0] = json.getInt("like");
        push[1] = json.getInt("comment");
    }
}
