/*
 * Asks the server to remove the pinned state of a doc, with the token header and the type and
 * docId in the path. The response body is ignored.
 */
package com.android.opo.gallery;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;

/**
 * 取消置顶
 */
public class UnsetTopRH extends RequestHandler {
    private int type;
    private String docId;

    public UnsetTopRH(BaseActivity act, int type, String docId) {
        super(act);
        String token = UserMgr.get().uInfo.token;
        mapHeader.put("token", token);
        this.type = type;
        this.docId = docId;
    }

    @Override
    protected String getURL() {
        // %d needs type as an int and %s puts docId in as is.
        String url = String.format("http://api.example/opoAPI/docs/%d/%s/untop", type, docId);
        return url;
    }

    @Override
    protected void unpack(String result) throws JSONException {
    }

}
