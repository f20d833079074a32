/*
 * Deletes one message by id with an HTTP DELETE carrying the user token, with the id placed in the
 * request path.
 */
package com.android.opo.message;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;
import com.android.volley.Request;

import org.json.JSONException;

public class RemoveMessageRH extends RequestHandler {
    private String msgId;

    public RemoveMessageRH(BaseActivity act, String msgId) {
        super(act);
        String token = UserMgr.get().uInfo.token;
        mapHeader.put("token", token);
        this.msgId = msgId;
    }

    @Override
    protected String getURL() {
        return String.format("http://api.example/opoAPI/msgs/%s", msgId);
    }

    @Override
    protected int getHttpMothod() {
        return Request.Method.DELETE;
    }

    /**
     * The reply body holds nothing that MessageCtrl reads, so nothing is parsed.
     */
    @Override
    protected void unpack(String result) throws JSONException {

    }
}
