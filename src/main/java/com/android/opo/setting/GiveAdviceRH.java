/*
 * Request handler for posting feedback. It sends the current session token as a header and the
 * text as a JSON body {"msg": content}. The response body is ignored.
 */
package com.android.opo.setting;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class GiveAdviceRH extends RequestHandler {

    private String content;
    
    public GiveAdviceRH(BaseActivity act,String content) {
        super(act);
        // The token is read once at construction, so the request carries the session that was
        // active when it was created.
        String token = UserMgr.get().uInfo.token;
        mapHeader.put("token", token);
        this.content = content;
    }

    @Override
    protected String getURL() {
        return "http://backend.example/opoAPI/feedback";
    }

    @Override
    protected String pack() {
        // If building the JSON fails, an empty body is returned instead.
        String pack = "";
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("msg", content);
            pack = jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pack;
    }

    /**
     * Empty on purpose: the feedback reply carries no fields this handler needs.
     */
    @Override
    protected void unpack(String result) throws JSONException {
    }
}
