/*
 * Fetches the app configuration for the screen size given to the constructor and parses the reply
 * into a new OPOConfig kept in config, which stays null until a response is unpacked.
 */
package com.android.opo.splash;

import com.android.opo.net.RequestHandler;
import com.android.volley.Request.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class OPOConfigRH extends RequestHandler {
    public OPOConfig config;
    private int width;
    private int height;

    public OPOConfigRH(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    protected String getURL() {
        // Sizes go in as integers: 1080 by 1920 gives width=1080&height=1920.
        return String.format("http://opo.example/opoAPI/sys/p?width=%d&height=%d&code=%d", width, height,200);
    }

    @Override
    protected int getHttpMothod() {
        return Method.GET;
    }

    @Override
    protected void unpack(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        config = new OPOConfig();
        config.set(json);
    }

}
