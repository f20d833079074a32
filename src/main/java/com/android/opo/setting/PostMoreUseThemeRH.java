/*
 * Builds a POST request that sets a theme version on the life album flag and on a set of albums in
 * one call. The constructor takes the current user's token as a header, and pack turns the stored
 * fields into the JSON body that the base RequestHandler sends.
 */
package com.android.opo.setting;

import android.text.TextUtils;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;
import com.android.opo.upload.SimpleAlbum;
import com.android.volley.Request;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostMoreUseThemeRH extends RequestHandler {

    private String versionName;
    private Map<Integer,SimpleAlbum> map;
    private boolean haveLife;

    public PostMoreUseThemeRH(BaseActivity act, String versionName, Map<Integer,SimpleAlbum> map, boolean haveLife) {
        super(act);
        mapHeader.put("token", UserMgr.get().uInfo.token);
        this.versionName = versionName;
        this.map = map;
        this.haveLife = haveLife;
    }

    @Override
    protected int getHttpMothod() {
        return Request.Method.POST;
    }

    @Override
    protected String pack() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("versionName", versionName);
            // The flag is sent as an integer: 1 when haveLife is true and 0 otherwise.
            if (haveLife){
                jobj.put("lifeTheme", 1);
            }else{
                jobj.put("lifeTheme", 0);
            }

            JSONArray jsonArray = new JSONArray();
            // Album ids are collected in the map's iteration order and the Integer keys are not
            // sent. Entries with a null or empty albumId are skipped, so an empty map gives an
            // empty albumIds array.
            for (Map.Entry<Integer,SimpleAlbum> entry:map.entrySet()){
                String albumId = entry.getValue().albumId;
                if (!TextUtils.isEmpty(albumId)){
                    jsonArray.put(albumId);
                }
            }
            jobj.put("albumIds", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    @Override
    protected void unpack(String result) throws JSONException {

    }

    @Override
    protected String getURL() {
        return "http://api.example/opoAPI/v2/albums/theme";
    }
}
