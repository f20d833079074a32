/*
 * Request that deletes one document, addressed by its numeric type and id in the path and
 * authorised by the current user's token header.
 */
package com.android.opo.gallery;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;

public class RemoveRH extends RequestHandler {
    private int type;
    private String id;

    public RemoveRH(BaseActivity pAct, int pType, String pId) {
        super(pAct);
        mapHeader.put("token", UserMgr.get().uInfo.token);
        type = pType;
        id = pId;
    }

    @Override
    protected String getURL() {
        return String.format("http://api.example/api/docs/%d/%s",
                type, id);
    }

    @Override
    protected int getHttpMothod() {
        // 3: DELETE
        return 3;
    }

    /**
     * The response body is ignored; callers learn only success or failure.
     */
    @Override
    protected void unpack(String pPacket) throws JSONException {
    }
}
