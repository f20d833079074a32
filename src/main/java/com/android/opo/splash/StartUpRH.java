/*
 * Fetches the startup splash description for a given screen size with a GET request. It parses the
 * reply into a picture, a display delay in milliseconds and a link.
 */
package com.android.opo.splash;

import android.app.Activity;

import com.android.opo.home.Picture;
import com.android.opo.net.RequestHandler;
import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class StartUpRH extends RequestHandler {

    public Picture picture;
    private int width;
    private int height;
    public int delayTime = 0;
    public String link;

    public StartUpRH(Activity act, int width, int height) {
        super(act);
        this.width = width;
        this.height = height;
    }

    @Override
    protected String getURL() {
        // The size goes into the query string; for example 1080 and 1920 give
        // "?width=1080&height=1920".
        return String.format("http://api.example/opoAPI/sys/startup?width=%d&height=%d", width, height);
    }

    @Override
    protected int getHttpMothod() {
        return Request.Method.GET;
    }

    @Override
    protected void unpack(String json) throws JSONException {
        picture = new Picture();
        JSONObject jo = new JSONObject(json);
        // "time" arrives in seconds and is stored in milliseconds, so 3 becomes 3000. A missing
        // "time", "pic" or "link" throws JSONException, leaving picture already replaced but
        // possibly unfilled.
        delayTime = jo.getInt("time") * 1000;
        picture.set(jo.getJSONObject("pic"));
        link = jo.getString("link");
    }
}
