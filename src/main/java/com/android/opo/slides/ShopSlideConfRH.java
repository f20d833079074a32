/*
 * Fetches the full configuration of one slide group by id with a GET request that carries the
 * user's token header, and parses the reply into slide.
 */
package com.android.opo.slides;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;
import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopSlideConfRH extends RequestHandler {
    
    public Slide slide;
    private int id;
    
    public ShopSlideConfRH(BaseActivity act, int id) {
        super(act);
        String token = UserMgr.get().uInfo.token;
        mapHeader.put("token", token);
        this.id = id;
    }
    
    @Override
    protected String getURL() {
        // The id is formatted into the path with %d.
        String url = String.format("https://api.example/opoAPI/slides/templates/%d", id);
        return url;
    }
    
    @Override
    protected int getHttpMothod() {
        return Request.Method.GET;
    }
    
    @Override
    protected void unpack(String result) throws JSONException {
        // Each reply builds a new Slide, replacing any earlier result.
        JSONObject jsonObj = new JSONObject(result);
        slide = new Slide();
        slide.set(jsonObj);
    }

}
