/*
 * Sends a system statistic with its type in the URL path and ignores the reply body.
 */
package com.android.opo.stat;

import com.android.opo.BaseActivity;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;

public class ActionStatRH extends RequestHandler {

    private int type;

    public ActionStatRH(BaseActivity act, int type) {
        super(act);
        this.type = type;
    }

    @Override
    protected String getURL() {
        // For example, type 1 gives ".../stat/1?cid=1".
        String url = String.format("http://api.example/opoAPI/stat/%d?cid=1", type);
        return url;
    }

    @Override
    protected void unpack(String json) throws JSONException {
        // nop
    }
}
