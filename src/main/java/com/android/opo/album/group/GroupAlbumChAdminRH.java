/*
 * Request handler for the change-admin call. The constructor puts the logged-in user's token into
 * the request headers and keeps the album id and new admin id, which getURL formats into the query
 * string. unpack reads nothing from the response body.
 */
package com.android.opo.album.group;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;

public class GroupAlbumChAdminRH extends RequestHandler {
    private String albumId;
    private String newAdminId;

    public GroupAlbumChAdminRH(BaseActivity act, String albumId,
            String newAdminId) {
        super(act);
        String token = UserMgr.get().uInfo.token;
        mapHeader.put("token", token);
        this.albumId = albumId;
        this.newAdminId = newAdminId;
    }

    @Override
    protected String getURL() {
        final String url = String
                .format("http://api.example/opoAPI/v2/albums/group/admin?albumId=%s&nextAdminId=%s",
                        albumId, newAdminId);
        return url;
    }

    @Override
    protected void unpack(String content) throws JSONException {
    }
}
