/*
 * Change-password request. The constructor takes the old and new passwords and sends the session
 * token as a header. pack MD5-hashes them into a JSON body with keys "pwd" and "newPwd". unpack
 * reads the userId, token and refresh token returned after the change into public fields for the
 * caller.
 */
package com.android.opo.setting;

import android.text.TextUtils;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;
import com.android.opo.util.OPOTools;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPWRH extends RequestHandler {

    private static final String TAG = ModifyPWRH.class.getSimpleName();

    private String oldPw;

    private String newPw;

    /**
     * These public fields are filled by unpack and read by the caller once the response has been
     * handled.
     */
    public String  newToken;

    public String newUserId;
    
    public String refreshToken;

    public ModifyPWRH(BaseActivity act,String oldPw, String newPw) {
        super(act);
        String token = UserMgr.get().uInfo.token;
        mapHeader.put("token", token);
        this.oldPw = oldPw;
        this.newPw = newPw;
    }

    @Override
    protected String pack() {
        String pack = "";
        try {
            // hashed into locals, so a resent request carries the same digests
            String oldMd5 = oldPw;
            // An empty or null old password is sent as-is instead of being hashed.
            if (!TextUtils.isEmpty(oldPw)) {
                oldMd5 = OPOTools.digestMD5(oldPw);
            }
            String newMd5 = OPOTools.digestMD5(newPw);
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("pwd", oldMd5);
            jsonObj.put("newPwd", newMd5);
            pack = jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // If JSON building or hashing throws, the request body is the empty string.
        return pack;
    }

    @Override
    protected String getURL() {
        return "http://backend.example/opoAPI/self/password2";
    }

    @Override
    protected void unpack(String result) throws JSONException {
        // getString throws JSONException if any of the three keys is missing. "refleshToken" must
        // match the server's key spelling exactly.
        JSONObject jsonObj = new JSONObject(result);
        newUserId = jsonObj.getString("userId");
        newToken = jsonObj.getString("token");
        refreshToken = jsonObj.getString("refleshToken");
    }
}
