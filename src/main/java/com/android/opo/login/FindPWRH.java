/*
 * Describes the password-reset request: pack serializes mobile, password and verification code as
 * a JSON body for the reset endpoint, and unpack fills the public credential fields that
 * FindPWActivity forwards to LoginActivity.
 */
package com.android.opo.login;

import com.android.opo.BaseActivity;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPWRH extends RequestHandler {

    public String userId;
    public String token;
    public String refreshToken;
    public int tid;
    public String key;

    private String mobile;
    private String pw;
    private String code;

    public FindPWRH(BaseActivity act, String mobile, String pw, String code) {
        super(act);
        this.mobile = mobile;
        this.pw = pw;
        this.code = code;
    }

    @Override
    protected String pack() {
        String pack = "";

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile", mobile);
            // The password goes in as typed, unlike LoginRH, which digests it with a secret.
            jsonObject.put("pw", pw);
            jsonObject.put("code", code);
            pack = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pack;
    }

    @Override
    protected String getURL() {
        return "https://api.example/opoAPI/self/password";
    }

    @Override
    protected void unpack(String result) throws JSONException {
        JSONObject jsonObj = new JSONObject(result);
        // Each getString or getInt throws JSONException if its key is missing, so a partial
        // response fails the whole unpack.
        userId = jsonObj.getString("userId");
        token = jsonObj.getString("token");
        refreshToken = jsonObj.getString("refleshToken");
        tid = jsonObj.getInt("tid");
        key = jsonObj.getString("key");
    }
}
