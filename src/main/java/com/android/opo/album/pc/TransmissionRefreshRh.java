/*
 * Request handler that posts the current transmission key and reads a new tid and key from the
 * JSON reply. pack runs before the call and sends the key only when it is non-empty, so a call
 * without a key sends an empty object. unpack then overwrites both fields, so after the reply the
 * same instance holds the refreshed pair.
 */
package com.android.opo.album.pc;

import android.text.TextUtils;

import com.android.opo.BaseActivity;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class TransmissionRefreshRh extends RequestHandler {

    public int tid;
    public String key;

    public TransmissionRefreshRh(BaseActivity activity, String key) {
        super(activity);
        this.key = key;
    }

    @Override
    protected void unpack(String result) throws JSONException {
        JSONObject object = new JSONObject(result);
        tid = object.getInt("tid");
        key = object.getString("key");
    }

    @Override
    protected String pack() {
        JSONObject object = new JSONObject();
        try {
            if (!TextUtils.isEmpty(key)) {
                object.put("key", key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();

    }

    @Override
    protected int getHttpMothod() {
        // POST
        return 1;
    }

    @Override
    protected String getURL() {
        return "https://api.example/opoAPI/v2/transmission/reflesh";
    }

}
