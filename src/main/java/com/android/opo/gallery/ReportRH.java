/*
 * Request that reports a document, addressed by type and id under its report path, with the
 * current user's token header.
 */
package com.android.opo.gallery;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;

public class ReportRH extends RequestHandler {
    private int type;
    private String id;
    public ReportRH(BaseActivity pAct ,int type, String id) {
        super(pAct);
        this.type = type;
        this.id = id;
        mapHeader.put("token", UserMgr.get().uInfo.token);
    }

    @Override
    protected String getURL() {
        return String.format("http://api.example/api/docs/%d/%s/report", type, id);
    }
    /**
     * The response body carries nothing this handler keeps.
     */
    @Override
    protected void unpack(String pPacket) throws JSONException {
    }
}
