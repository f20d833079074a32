/*
 * Request that pins a document to the top, addressed by type and document id, with the current
 * user's token header; its response body is not read.
 */
package com.android.opo.gallery;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;

public class SetTopRH extends RequestHandler {
    private int type;
    private String docId;

    public SetTopRH(BaseActivity pAct, int pType, String pDocId) {
        super(pAct);
        final String token = UserMgr.get().uInfo.token;
        mapHeader.put("token", token);
        type = pType;
        docId = pDocId;
    }

    @Override
    protected String getURL() {
        String url = String.format("http://api.example/api/docs/%d/%s/top", type, docId);
        return url;
    }

    @Override
    protected void unpack(String pPacket) throws JSONException {

    }
}
