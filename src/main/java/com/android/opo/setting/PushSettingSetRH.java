/*
 * Posts the four push switches held in setting as a JSON body with the keys like, comment, pic and
 * album, and sends the given token as a header.
 */
package com.android.opo.setting;

import com.android.opo.BaseActivity;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSettingSetRH extends RequestHandler{

    /**
     * Needs at least four elements, where indexes 0 to 3 map to like, comment, pic and album. A
     * shorter array throws ArrayIndexOutOfBoundsException, which the JSONException catch in pack
     * does not handle.
     */
    private int[] setting;

    public PushSettingSetRH(BaseActivity act, String token, int[] setting) {
        super(act);
        mapHeader.put("token",token);
        this.setting =setting;
    }

    @Override
    protected String getURL() {
        return "http://api.example/opoAPI/v2/app/pushsetting";
    }

    @Override
    protected String pack() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("like",setting[0]);
            jobj.put("comment",setting[1]);
            jobj.put("pic",setting[2]);
            jobj.put("album",setting[3]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    @Override
    protected void unpack(String result) throws JSONException {

    }
}
