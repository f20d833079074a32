/*
 * Sends a theme version for one album target and picks the endpoint from type. The body carries
 * only versionName, while albumId travels in the query string.
 */
package com.android.opo.setting;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class PostUseThemeRH extends RequestHandler {

    private String versionName;
    private String albumId;
    private int type;

    public PostUseThemeRH(BaseActivity act, String albumId, String versionName, int type) {
        super(act);
        mapHeader.put("token", UserMgr.get().uInfo.token);
        this.versionName = versionName;
        this.albumId = albumId;
        this.type = type;
    }

    @Override
    protected String pack() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("versionName", versionName);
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
        String httpUrl = null;

        // Type 2 targets a group album by formatting albumId into the query. Type 1 and every
        // other value use the life album endpoint. A null albumId with type 2 is formatted as the
        // text "null".
        switch (type) {
            case 1:
                httpUrl = "http://api.example/opoAPI/v2/albums/life/theme";
                break;
            case 2:
                httpUrl = "http://api.example/opoAPI/v2/albums/group/theme?albumId=%s";
                httpUrl = String.format(httpUrl, albumId);
                break;
            default:
                //默认设置生活相册主题
                httpUrl = "http://api.example/opoAPI/v2/albums/life/theme";
                break;
        }
        return httpUrl;
    }
}
