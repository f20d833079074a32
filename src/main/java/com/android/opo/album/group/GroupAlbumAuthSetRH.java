/*
 * Sends a change to a group album's access setting. The constructor puts the logged-in user's
 * token into the request headers. pack writes type and isPublic into a JSON body, with isPublic
 * under the key "act", and unpack reads nothing from the reply.
 */
package com.android.opo.album.group;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAlbumAuthSetRH extends RequestHandler {

    private int type;
    private String albumId;
    private int isPublic;

    public GroupAlbumAuthSetRH(BaseActivity act, String albumId, int type, int isPublic) {
        super(act);
        String token = UserMgr.get().uInfo.token;
        this.mapHeader.put("token", token);
        this.type = type;
        this.albumId = albumId;
        this.isPublic = isPublic;
    }

    @Override
    protected String getURL() {
        String url = String.format("https://api.example/opoAPI/v2/albums/group/auth?albumId=%s", albumId);
        return url;
    }

    @Override
    protected String pack() {

        String pack = "";
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("act", isPublic);
            // If building the JSON fails, an empty string is returned as the body.
            pack = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pack;
    }

    @Override
    protected void unpack(String result) throws JSONException {

    }
}
