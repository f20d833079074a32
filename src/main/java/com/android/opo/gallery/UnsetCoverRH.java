/*
 * Asks the server to reset an album's cover to the default, using the user's token as a header and
 * the album id in the request path. unpack reads the returned "result" string into url and splits
 * it at '?'.
 */
package com.android.opo.gallery;

import android.util.Log;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消封面
 */
public class UnsetCoverRH extends RequestHandler {
    private String docId;
    public String url;
    public String[] result = new String[2];

    public UnsetCoverRH(BaseActivity act, String docId) {
        super(act);
        String token = UserMgr.get().uInfo.token;
        mapHeader.put("token", token);
        this.docId = docId;
    }

    @Override
    protected String getURL() {
        Log.i("logcat", String.format("http://api.example/opoAPI/albums/%s/cover/default", docId));
        return String.format("http://api.example/opoAPI/albums/%s/cover/default", docId);
    }

    @Override
    protected void unpack(String result) throws JSONException {
        JSONObject object = new JSONObject(result);
        url = object.getString("result");
        // "a.jpg?x=1" yields {"a.jpg", "x=1"}; a value without '?' yields one element, replacing
        // the default two-slot array.
        this.result = url.split("\\?");
    }

}
