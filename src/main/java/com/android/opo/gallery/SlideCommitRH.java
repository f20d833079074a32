/*
 * Requests a sharing link for one slide, sending the current user's token as a header and putting
 * type and id in the URL path. unpack fills link from the response's "link" field; getString
 * throws JSONException if the field is absent.
 */
package com.android.opo.gallery;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SlideCommitRH extends RequestHandler {
    private String id;
    private int type;

    public SlideCommitRH(BaseActivity act, String id,int type) {
        super(act);
        String token = UserMgr.get().uInfo.token;
        mapHeader.put("token", token);
        this.id = id;
        this.type = type;
    }

    @Override
    protected String getURL() {
        return String.format("https://api.example/opoAPI/slides/sharing/%d/%s", type, id);
    }

    /**
     * Null until unpack parses a response.
     */
    public String link;

    @Override
    protected void unpack(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        link = json.getString("link");
    }
}
