/*
 * Invites a set of users to one album. The album id goes into the URL path, and the user ids go
 * into a JSON body shaped as {"userId": [...]}, with the current user's token as a header. No HTTP
 * method is chosen here, so the base handler decides it, and unpack ignores the reply.
 */
package com.android.opo.album.group;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 发送邀请
 */

public class SendInvitationRH extends RequestHandler {

    private String albumId;
    private Set<String> setUserId;

    public SendInvitationRH(BaseActivity pParent, String paramAlbumId, Set<String> paramSetUserId){
        super(pParent);
        String token = UserMgr.get().uInfo.token;
        mapHeader.put("token", token);
        albumId = paramAlbumId;
        setUserId = paramSetUserId;
    }

    @Override
    protected String pack() {
        // If a JSONException occurs, the body falls back to this empty string.
        String params = "";
        try {
            JSONObject jsonObj = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            Iterator<String> iterator = setUserId.iterator();
            while (iterator.hasNext()){
                jsonArray.put(iterator.next());
            }
            jsonObj.put("userId",jsonArray);
            params = jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    protected String getURL() {
        return String.format("http://api.example/opoAPI/albums/%s/invitation",albumId);
    }

    @Override
    protected void unpack(String result) throws JSONException {

    }
}
