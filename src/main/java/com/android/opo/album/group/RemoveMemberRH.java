/*
 * Deletes one member from an album with an HTTP DELETE whose URL path carries both the album id
 * and the user id. The token header comes from the logged-in user, and unpack leaves the reply
 * unparsed.
 */
package com.android.opo.album.group;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;
import com.android.volley.Request.Method;

import org.json.JSONException;

/**
 * Description :删除相册成员
 */
public class RemoveMemberRH extends RequestHandler{
    private String albumId;
    private String userId;
    public RemoveMemberRH(BaseActivity pParent, String paramAlbumId, String paramUserId) {
        super(pParent);
        this.albumId = paramAlbumId;
        userId = paramUserId;
        String token = UserMgr.get().uInfo.token;
        mapHeader.put("token", token);
    }
    @Override
    protected int getHttpMothod() {
        return Method.DELETE;
    }

    @Override
    protected String getURL() {
        // Both ids go into the path as given, without URL encoding.
        return String.format("http://api.example/opoAPI/albums/%s/members/%s", albumId,userId);
    }

    @Override
    protected void unpack(String result) throws JSONException {

    }
}
