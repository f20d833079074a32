/*
 * Builds and parses the mobile-password login request. pack sends the password as
 * MD5(MD5(password) + secret), along with the push token and a fixed clientType of 0; the secret
 * comes from the earlier SecretRH call in LoginActivity. unpack reads the session credentials, and
 * handle401 supplies a wrong-password message.
 */
package com.android.opo.login;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.net.RequestHandler;
import com.android.opo.util.OPOTools;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRH extends RequestHandler {

    public String userId;
    public String token;
    public String refreshToken;
    public int tid;
    public String key;

    private String mobile;
    private String pw;
    private String secret;
    private String pushToken;

    public LoginRH(BaseActivity act, String mobile, String pw, String secret, String pushToken) {
        super(act);
        this.mobile = mobile;
        this.pw = pw;
        this.secret = secret;
        this.pushToken = pushToken;
    }

    @Override
    protected String pack() {
        String pack = "";

        try {
            JSONObject jsonObj = new JSONObject();
            // The plain password never goes into the body. If digesting or JSON building throws,
            // the trace is printed and pack keeps the empty string it started as.
            String md5Pw = OPOTools.digestMD5(OPOTools.digestMD5(pw) + secret);
            jsonObj.put("mobile", mobile);
            jsonObj.put("pw", md5Pw);
            jsonObj.put("pushToken", pushToken);
            jsonObj.put("clientType", 0);
            pack = jsonObj.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return pack;
    }

    @Override
    protected String getURL() {
        return "https://api.example/opoAPI/self/login";
    }

    @Override
    protected void unpack(String result) throws JSONException {
        JSONObject jsonObj = new JSONObject(result);
        userId = jsonObj.getString("userId");
        token = jsonObj.getString("token");
        refreshToken = jsonObj.getString("refleshToken");
        tid = jsonObj.getInt("tid");
        key = jsonObj.getString("key");
    }

    @Override
    protected void handle401() {
        // doLogin's listener toasts a non-empty failReason and stops there, so this yields the
        // wrong-password message.
        this.failReason = act.getString(R.string.error_password);
    }
}
