/*
 * Logout request: sends the session token as a header to the logout endpoint and ignores the reply
 * body. pack is not overridden, so the body is whatever RequestHandler supplies by default.
 */
package com.android.opo.setting;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;

/**
 * 登出
 */
public class LogoutRH extends RequestHandler {

    /**
     * 构建登出请求
     */
    public LogoutRH(BaseActivity act) {
        super(act);
        mapHeader.put("token", UserMgr.get().uInfo.token);
    }

    @Override
    protected String getURL() {
        return "http://backend.example/opoAPI/self/logout";
    }
    
    @Override
    protected void unpack(String result) throws JSONException {
    }
}
