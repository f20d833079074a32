/*
 * Reports this device's push token for the signed-in user. The constructor copies the user's token
 * into a header, and pack builds {"clientType":0,"pushToken":deviceToken}. The response is
 * ignored.
 */
package com.android.opo.login;

import com.android.opo.BaseActivity;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于上报本机的客户端类型和推送token
 */
public class ClientPushRH extends RequestHandler {
    private String deviceToken;

    public ClientPushRH(BaseActivity act, String deviceToken) {
        super(act);
        // Read from UserMgr at construction, so a user must already be loaded there when this
        // handler is created.
        String token = UserMgr.get().uInfo.token;
        this.mapHeader.put("token", token);
        this.deviceToken = deviceToken;

    }

    @Override
    protected String pack() {
        // Stays empty if building the JSON throws.
        String pack = "";

        try {
            JSONObject obj = new JSONObject();

            obj.put("clientType", 0);
            obj.put("pushToken", deviceToken);

            pack = obj.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pack;
    }

    @Override
    protected String getURL() {
        return "https://api.example/opoAPI/self/clientpush";
    }

    @Override
    protected void unpack(String result) throws JSONException {
    }

}
