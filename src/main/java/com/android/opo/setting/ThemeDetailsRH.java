/*
 * Builds the GET request for one theme's details. The headers carry the token, a global theme
 * version code and the version name, and the URL asks for previews at the given width and height.
 * unpack turns the JSON reply into downloadUrl and a list of preview pictures.
 */
package com.android.opo.setting;

import com.android.opo.BaseActivity;
import com.android.opo.home.Picture;
import com.android.opo.net.RequestHandler;
import com.android.opo.util.AppInfoMgr;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主题详情请求：获取主题预览缩略图和下载地址
 */
public class ThemeDetailsRH extends RequestHandler {

    /**
     * Preview size in pixels, put into the query string by getURL.
     */
    private int width, height;

    public ThemeDetailsRH(BaseActivity act, String token, String versionName, int width, int height) {
        super(act);
        this.width = width;
        this.height = height;
        mapHeader.put("token", token);
        mapHeader.put("versionCode", String.valueOf(AppInfoMgr.get().getGlobalThemeVerCode()));
        mapHeader.put("versionName", versionName);
    }

    @Override
    protected String getURL() {
        return String.format("http://api.example/opoAPI/v2/themes/detail?width=%d&height=%d&mode=2", width, height);
    }

    @Override
    protected int getHttpMothod() {
        return Request.Method.GET;
    }

    /**
     * A missing "downloadUrl" key throws JSONException. A missing or null "intro" leaves thumbs as
     * an empty list rather than null, so callers can iterate it safely after a successful reply.
     */
    @Override
    protected void unpack(String result) throws JSONException {
        JSONObject object = new JSONObject(result);
        thumbs = new ArrayList<Picture>();
        downloadUrl = object.getString("downloadUrl");
        if(!object.isNull("intro")) {
            JSONArray array = object.getJSONArray("intro");
            for (int i = 0 ; i < array.length(); i++) {
                Picture thumb = new Picture();
                thumb.set(array.getJSONObject(i));
                thumbs.add(thumb);
            }
        }
    }

    public String downloadUrl;
    public List<Picture> thumbs;
}
