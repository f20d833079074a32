/*
 * Request handler that trades a token and refresh token for a new pair. Both are sent as headers
 * together with an MD5 sign computed over the refresh token plus a fixed suffix, and unpack reads
 * the replacement token and refleshToken from the JSON reply.
 */
package com.android.opo.login;

import com.android.opo.BaseActivity;
import com.android.opo.net.RequestHandler;
import com.android.opo.util.OPOTools;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshTokenRH extends RequestHandler {
    public String refreshToken;
    public String token;

    public RefreshTokenRH(BaseActivity act, String token, String refreshToken) {
        super(act);
        mapHeader.put("token", token);
        mapHeader.put("refleshToken", refreshToken);
        // If digestMD5 throws, the exception is only printed and the sign header still goes out
        // with this initial value.
        String sign = "";
        try {
            sign = OPOTools.digestMD5(refreshToken + "SIGN_SALT_PLACEHOLDER");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mapHeader.put("sign", sign);
    }

    @Override
    protected String getURL() {
        return "http://api.example/service/self/reflesh";
    }

    @Override
    protected void unpack(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        refreshToken = json.getString("refleshToken");
        token = json.getString("token");
    }

}
