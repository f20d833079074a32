/*
 * Sends a user action statistic with its type in the URL path, for example type 2 gives
 * ".../self/stat/2", and ignores the reply.
 */
package com.android.opo.stat;

import android.text.TextUtils;

import com.android.opo.BaseActivity;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;

public class UserActionStat extends RequestHandler {

    private int type;

    public UserActionStat(BaseActivity act, int type, String token) {
        super(act);
        // The token header is set only for a non-empty token, so a null or empty token sends no
        // header.
        if (!TextUtils.isEmpty(token)) {
            mapHeader.put("token", token);
        }
        this.type = type;
    }

    @Override
    protected String getURL() {
        String url = String.format("http://api.example/opoAPI/self/stat/%d", type);
        return url;
    }

    @Override
    protected void unpack(String json) throws JSONException {
        // nop
    }
}
