/*
 * Carries one privacy album statistic and its period flags to the server as a JSON array body. It
 * exposes the two preference keys so ActionStat's success callback can store the send time under
 * them.
 */
package com.android.opo.stat;

import android.util.Log;

import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyActionStatRH extends RequestHandler {

    private int sid;
    private int hType;
    /**
     * Fields ending in T hold the hour, day and month flags of total event 10006; they are only
     * sent for sids 10002 and 10003.
     */
    private int hTypeT;
    private int dType;
    private int dTypeT;
    private int mType;
    private int count;
    private int mTypeT;
    /**
     * Public so the response listener in ActionStat can write markers under the same keys that
     * getType read.
     */
    public String cacheKey;
    public String totalCacheKey;

    public PrivacyActionStatRH(int sid, int hType, int dType, int mType, int count
            , int hTypeT, int dTypeT, int mTypeT, String cacheKey, String totalCacheKey) {
        // Built without an activity. The uid header is added only when a user is logged in, so
        // anonymous events go out without it.
        super();
        if (UserMgr.get().isLogin())
            mapHeader.put("uid", UserMgr.get().uInfo.userId);

        this.cacheKey = cacheKey;
        this.totalCacheKey = totalCacheKey;
        this.sid = sid;
        this.hType = hType;
        this.dType = dType;
        this.mType = mType;
        this.count = count;
        this.dTypeT = dTypeT;
        this.hTypeT = hTypeT;
        this.mTypeT = mTypeT;
    }

    @Override
    protected String getURL() {
        String url = "http://api.example/opoAPI/stat/new";
        return url;
    }

    @Override
    protected String pack() {
        // The body always has an entry for sid, plus a second one for 10006 with the same count
        // when sid is 10002 or 10003. For example, sid 10002 with count 3 gives two objects, each
        // with count 3. After a JSONException, whatever was already added is still sent.
        JSONArray array = new JSONArray();
        try {
            array.put(getJsonObj(sid, hType, dType, mType, count));
            switch (sid) {
                case 10002:
                case 10003:
                    array.put(getJsonObj(10006, hTypeT, dTypeT, mTypeT, count));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("array", "pack:   array === " + array.toString());
        return array.toString();
    }

    private JSONObject getJsonObj(int SID, int h, int d, int m, int c) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("sid", SID);
        jsonObject.put("hType", h);
        jsonObject.put("dType", d);
        jsonObject.put("mType", m);
        jsonObject.put("count", c);
        return jsonObject;
    }

    @Override
    protected void unpack(String json) throws JSONException {

    }
}
