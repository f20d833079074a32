/*
 * Request handler for binding a phone number. It sends the number and verification code as a JSON
 * body to a fixed endpoint, with the signed-in user's token in a header.
 */
package com.android.opo.setting;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class BindMobileRH extends RequestHandler {
    private String mobile;
    private String code;

    public BindMobileRH(BaseActivity act, String mobile, String code) {
        super(act);
        // The token is read once here, so a later session change does not alter this request's
        // header.
        String token = UserMgr.get().uInfo.token;
        mapHeader.put("token", token);
        this.mobile = mobile;
        this.code = code;
    }

    @Override
    protected String getURL() {
        return "https://api.service.example/opoAPI/self/authcode";
    }

    @Override
    protected String pack() {
        // If building the JSON fails, an empty body is sent; for example, mobile "5550100" and
        // code "4821" pack to {"mobile":"5550100","code":"4821"}.
        String pack = "";
        try {
            JSONObject json = new JSONObject();
            json.put("mobile", mobile);
            json.put("code", code);
            pack = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pack;
    }

    @Override
    protected void unpack(String result) throws JSONException {
    }
}
