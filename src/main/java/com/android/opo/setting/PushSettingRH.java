/*
 * Fetches the user's four push switches with a GET request, using the given token as a header.
 * unpack parses the reply into public int fields, which callers read once the response arrives.
 */
package com.android.opo.setting;

import android.util.Log;

import com.android.opo.BaseActivity;
import com.android.opo.net.RequestHandler;
import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSettingRH extends RequestHandler {

    public PushSettingRH(BaseActivity act,String token) {
        super(act);
        mapHeader.put("token",token);
    }

    @Override
    protected int getHttpMothod() {
        return Request.Method.GET;
    }

    @Override
    protected String getURL() {
        return "http://api.example/opoAPI/v2/app/pushsetting";
    }

    public int like;
    public int cmt;
    public int pic;
    public int member;

    @Override
    protected void unpack(String result) throws JSONException {
        Log.i("result", "unpack: " +result);
        JSONObject jobj = new JSONObject(result);
        // getInt throws JSONException if a key is missing or not numeric. The server key "comment"
        // fills cmt and "album" fills member.
        like = jobj.getInt("like");
        cmt = jobj.getInt("comment");
        pic = jobj.getInt("pic");
        member = jobj.getInt("album");
    }
}
