/*
 * Request that posts a reply to a comment on a document, sending the reply text and the target
 * user id as JSON with the user's token header.
 */
package com.android.opo.gallery;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyCommentRH extends RequestHandler {

    private String toUId;
    private String docId;
    private String content;
    private int type;

    public ReplyCommentRH(BaseActivity pAct, int pType, String pDocId, String pToUId, String pReplyContent) {
        super(pAct);
        mapHeader.put("token", UserMgr.get().uInfo.token);
        type = pType;
        docId = pDocId;
        toUId = pToUId;
        content = pReplyContent;
    }

    @Override
    protected String getURL() {
        String url = String.format("http://api.example/api/docs/%d/%s/recomments", type, docId);
        return url;
    }

    @Override
    protected String pack() {
        String jsonReq = "";
        JSONObject json = new JSONObject();
        try {
            json.put("comment", content);
            json.put("to", toUId);
            jsonReq = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonReq;
    }

    @Override
    protected void unpack(String pPacket) throws JSONException {
    }
}
