/*
 * Request that sets a document as its album's cover, passing the wanted width and height as query
 * parameters. It parses the returned cover picture into the public cover field.
 */
package com.android.opo.gallery;

import com.android.opo.BaseActivity;
import com.android.opo.home.Picture;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SetCoverRH extends RequestHandler {
    private int type;
    private String id;
    private int width;
    private int height;
    public Picture cover;

    public SetCoverRH(BaseActivity pAct, int pType, String pId, int pWidth, int pHeight) {
        super(pAct);
        final String token = UserMgr.get().uInfo.token;
        mapHeader.put("token", token);
        type = pType;
        id = pId;
        width = pWidth;
        height = pHeight;
    }

    @Override
    protected String getURL() {
        return String.format("http://api.example/api/docs/%d/%s/albumcover?width=%d&height=%d", type, id, width, height);
    }

    @Override
    protected void unpack(String pPacket) throws JSONException {
        // cover is assigned before the cover object is read, so if that key is missing the
        // JSONException propagates with cover left as a fresh, unset Picture.
        JSONObject json = new JSONObject(pPacket);
        cover = new Picture();
        cover.set(json.getJSONObject("cover"));
    }
}
