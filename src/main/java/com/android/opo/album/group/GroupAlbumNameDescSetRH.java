/*
 * Updates an album's name and description. The token goes in a header, the album id goes into the
 * path, and both fields are sent as a JSON body.
 */
package com.android.opo.album.group;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAlbumNameDescSetRH extends RequestHandler {

    private String id, name, desc;

    public GroupAlbumNameDescSetRH(BaseActivity act, String id, String name, String desc) {
        super(act);
        String token = UserMgr.get().uInfo.token;
        mapHeader.put("token", token);
        this.id = id;
        this.name = name;
        this.desc = desc;
    }

    @Override
    protected String getURL() {
        return String.format("http://api.example/opoAPI/albums/%s/info", id);
    }

    @Override
    protected String pack() {
        // Falls back to an empty body if building the JSON throws; with org.json, a null name or
        // desc leaves that key out.
        String entity = "";
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("name", name);
            jsonObj.put("desc", desc);
            entity = jsonObj.toString();
        } catch (JSONException e) {
        }
        return entity;
    }

    @Override
    protected void unpack(String result) throws JSONException {
    }
}
