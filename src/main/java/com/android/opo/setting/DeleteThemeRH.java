/*
 * Sends a theme's versionName to the themes endpoint, with the user's token and the global theme
 * version code in the headers. The isDelete flag only changes which method code getHttpMothod
 * returns, and unpack does not read the response body.
 */
package com.android.opo.setting;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;
import com.android.opo.util.AppInfoMgr;

import org.json.JSONException;

public class DeleteThemeRH extends RequestHandler {
    private boolean isDelete;
    public DeleteThemeRH(BaseActivity act,String versionName, boolean isDelete) {
        super(act);
        this.isDelete = isDelete;
        mapHeader.put("token", UserMgr.get().uInfo.token);
        mapHeader.put("versionCode", String.valueOf(AppInfoMgr.get().getGlobalThemeVerCode()));
        mapHeader.put("versionName", versionName);
    }

    @Override
    protected int getHttpMothod() {
        return isDelete?3:1;
    }

    @Override
    protected String getURL() {
        return "http://api.example/opoAPI/v2/themes";
    }

    @Override
    protected void unpack(String result) throws JSONException {
    }

}
