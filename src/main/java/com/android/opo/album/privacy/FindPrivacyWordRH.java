/*
 * Request handler that posts a prebuilt body, with the user's token header, to the secret album
 * mail endpoint. pack returns the body unchanged and unpack reads nothing, so the caller learns
 * the outcome only from base class state such as failReason.
 */
package com.android.opo.album.privacy;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;

public class FindPrivacyWordRH extends RequestHandler {

    String body;

    public FindPrivacyWordRH(BaseActivity activity, String body) {
        super(activity);
        this.body = body;
        mapHeader.put("token", UserMgr.get().uInfo.token);
    }

    @Override
    protected String getURL() {
        return "https://api.example/opoAPI/mail/secretalbum";
    }

    @Override
    protected int getHttpMothod() {
        // POST
        return 1;
    }

    @Override
    protected String pack() {
        return body;
    }

    @Override
    protected void unpack(String result) throws JSONException {
    }
}
