/*
 * Sends new life-album push switches to the same address the getter reads, with the user's token
 * as a header. pack writes push[0] as "like" and push[1] as "comment", so {1,0} becomes
 * {"like":1,"comment":0}. The array must have at least two entries.
 */
package com.android.opo.album.life;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeAlbumPushSetRH extends RequestHandler {

    private int[] push;

    public LifeAlbumPushSetRH(BaseActivity act, int[] push) {
        super(act);
        String token = UserMgr.get().uInfo.token;
        mapHeader.put("token", token);
        this.push = push;
    }

    @Override
    protected String pack() {
        // The body falls back to an empty string if building the JSON throws.
        String pack = "";
        try {
            JSONObject json = new JSONObject();
            json.put("like", push[0]);
            json.put("comment", push[1]);
            pack = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pack;
    }

    @Override
    protected String getURL() {
        return "https://opo.example/opoAPI/v2/albums/life/pushsetting";
    }

    @Override
    protected void unpack(String result) throws JSONException {
    }
}
