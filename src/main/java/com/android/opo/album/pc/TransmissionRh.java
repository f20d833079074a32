/*
 * Request handler that posts the device IP, plus the tid and key of an earlier session when a key
 * is known, and stores the tid, key and webUrl from the JSON reply. The constructor copies the
 * logged-in user's token into the request headers, so UserMgr must already hold a user when this
 * is built.
 */
package com.android.opo.album.pc;

import android.app.Activity;
import android.text.TextUtils;

import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class TransmissionRh extends RequestHandler {

    public String webUrl;
    public String ip;
    public int tid;
    public String key;

    public TransmissionRh(Activity activity, String ip, int tid, String key) {
        super(activity);
        this.ip = ip;
        this.tid = tid;
        this.key = key;
        mapHeader.put("token", UserMgr.get().uInfo.token);
    }

    @Override
    protected String pack() {
        JSONObject object = new JSONObject();
        try {
            // tid is sent only together with a non-empty key; with no key the body carries ip
            // alone.
            if (!TextUtils.isEmpty(key)) {
                object.put("key", key);
                object.put("tid", tid);
            }
            object.put("ip", ip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    protected void unpack(String result) throws JSONException {
        JSONObject object = new JSONObject(result);
        tid = object.getInt("tid");
        key = object.getString("key");
        webUrl = object.getString("webUrl");
    }

    @Override
    protected int getHttpMothod() {
        // POST
        return 1;
    }

    @Override
    protected String getURL() {
        return "https://api.example/opoAPI/v2/transmission";
    }

}
