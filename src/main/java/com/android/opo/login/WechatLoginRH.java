/*
 * Signs a user in with WeChat credentials. pack builds a JSON body with openid, access token, push
 * token and clientType 0 for the fixed login endpoint. unpack copies the session token, new-user
 * flag, upload token, download URL, upload key, refresh token, tid and key into public fields the
 * caller reads after the response.
 */
package com.android.opo.login;

import com.android.opo.BaseActivity;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatLoginRH extends RequestHandler {

    private static final String TAG = WechatLoginRH.class.getSimpleName();
    private String accessToken;
    private String openId;
    private String pushToken;
    /**
     * Starts as "" so callers see an empty token until unpack succeeds.
     */
    public String token = "";
    public String downLoadURL;
    public String uploadToken;
    public String uploadKey;
    public boolean newUser;
    public int tid;
    public String key;
    public String refreshToken;

    public WechatLoginRH(BaseActivity act, String accessToken, String openId, String pushToken) {
        super(act);
        this.accessToken = accessToken;
        this.openId = openId;
        this.pushToken = pushToken;
    }

    @Override
    protected String getURL() {
        return "http://api.example/opoAPI/self/wechat/login?cid=1";
    }

    @Override
    protected String pack() {
        // If building the JSON fails, the body sent is an empty string.
        String msg = "";
        try {
            JSONObject json = new JSONObject();
            json.put("openid", openId);
            json.put("accessToken", accessToken);
            json.put("pushToken", pushToken);
            json.put("clientType", 0);
            msg = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msg;
    }

    @Override
    protected void unpack(String result) throws JSONException {
        // Each getter throws JSONException on a missing key, which stops unpack partway with the
        // earlier fields already set.
        JSONObject json = new JSONObject(result);
        token = json.getString("token");
        newUser = json.getBoolean("newUser");
        uploadToken = json.getString("uploadToken");
        downLoadURL = json.getString("downloadUrl");
        // uploadKey is read from the "url" key, and refreshToken below from the key spelled
        // "refleshToken".
        uploadKey = json.getString("url");
        refreshToken = json.getString("refleshToken");
        tid = json.getInt("tid");
        key = json.getString("key");
    }

}
