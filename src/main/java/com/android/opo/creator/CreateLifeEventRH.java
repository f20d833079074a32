/*
 * Sends a request that creates a life event and keeps the id the server returns for it. The user's
 * token goes in a header, and the name, description and time (in seconds) go in a JSON body.
 * unpack then reads the new id from the reply.
 */
package com.android.opo.creator;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateLifeEventRH extends RequestHandler {
    private String name, desc;
    private int timeStamp;
    public String eventId;//请求成功后，服务器返回的事件id
    public CreateLifeEventRH(BaseActivity act, String pName, String pDesc, int pTimeStamp) {
        super(act);
        mapHeader.put("token", UserMgr.get().uInfo.token);
        name = pName;
        desc = pDesc;
        timeStamp = pTimeStamp;
    }

    @Override
    protected String getURL() {
        return "https://api.example/opoAPI/events?cid=1";
    }

    @Override
    protected String pack() {
        // If building the JSON throws, the stack trace is printed and an empty body is returned.
        String pack = "";
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("name", name);
            jsonObj.put("desc", desc);
            jsonObj.put("time", timeStamp);

            pack = jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pack;
    }

    @Override
    protected void unpack(String result) throws JSONException {
        JSONObject obj = new JSONObject(result);
        // getString throws JSONException when the reply has no "id", so eventId stays null.
        eventId = obj.getString("id");
    }
}
