/*
 * Reports template usage by posting the given gids as JSON. The body is kept in the public pack
 * field so the caller can log it.
 */
package com.android.opo.stat;

import com.android.opo.BaseActivity;
import com.android.opo.net.RequestHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TplUseStatRH extends RequestHandler {

    private String[] gids;
    public String pack;

    public TplUseStatRH(BaseActivity act, String[] gids) {
        super(act);
        this.gids = gids;
    }

    @Override
    protected String pack() {
        // Reset first, so a JSON failure returns "" as the body.
        pack = "";
        try {
            JSONObject jo = new JSONObject();
            JSONArray ja = new JSONArray();
            // Order is kept; {"a","b"} becomes {"gids":["a","b"]}, and an empty array gives
            // {"gids":[]}.
            for (int i = 0, len = gids.length; i < len; i++)
                ja.put(gids[i]);

            jo.put("gids", ja);
            pack = jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pack;
    }

    @Override
    protected String getURL() {
        String url = "http://api.example/opoAPI/stat/slides";
        return url;
    }

    @Override
    protected void unpack(String json) throws JSONException {
        //nop
    }
}
