/*
 * Removes several members from a group album in one POST. The constructor captures the album id,
 * the member ids and the logged-in user's token header. pack turns them into a JSON body holding
 * albumId and a userIds array, and unpack ignores the reply.
 */
package com.android.opo.album.group;

import android.app.Activity;

import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;
import com.android.volley.Request.Method;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description :批量踢人
 */
public class RemoveMemberListRH extends RequestHandler{
    private String albumId;
    private Set<String> userIds;
    public RemoveMemberListRH(Activity pParent, String paramAlbumId, Set<String> paramUserIds) {
        super(pParent);
        String token = UserMgr.get().uInfo.token;
        mapHeader.put("token", token);
        albumId = paramAlbumId;
        userIds = paramUserIds;
    }

    @Override
    protected String getURL() {
        return "http://api.example/opoAPI/v2/albums/group/members";
    }

    @Override
    protected String pack() {
        // If building the JSON fails, the stack trace is printed and an empty body is sent
        // instead.
        String params = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("albumId",albumId);
            JSONArray jsonArray = new JSONArray();
            // The array follows the set's iteration order, so no id appears twice.
            for(String uId : userIds){
                jsonArray.put(uId);
            }
            jsonObject.put("userIds",jsonArray);
            params = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    protected int getHttpMothod() {
        return Method.POST;
    }

    @Override
    protected void unpack(String result) throws JSONException {

    }
}
