/*
 * Describes the request that redeems an invite code for the current user. The user's token is
 * attached as a header when the handler is constructed.
 */
package com.android.opo.home;

import android.app.Activity;
import android.net.Uri;

import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;

public class SendInvCodeRH extends RequestHandler{
    private String inviteCode;
    public SendInvCodeRH(Activity act,String inviteCode) {
        super(act);
        // The token is read once, when the handler is built. A handler created before login, or
        // kept after the token changes, sends the token it read at that time.
        String token= UserMgr.get().uInfo.token;
        this.mapHeader.put("token",token);
        this.inviteCode=inviteCode;
    }

    @Override
    protected String getURL() {
        // No HTTP method is overridden here, so the method comes from RequestHandler. The code is
        // escaped with Uri.encode and sent with cid=1.
        String urlStr=String.format("http://api.albums.example/opoAPI/albums/code/%s?cid=1",Uri.encode(inviteCode));
        return urlStr;
    }


    @Override
    protected void unpack(String result) throws JSONException {

    }
}
