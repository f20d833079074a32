/*
 * Sends a request to join an album by invitation code, sending the current user's token as a
 * header. The code becomes the last path segment of the URL, and the reply body is not parsed.
 */
package com.android.opo.home;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;

/**
 * @ClassName: JoinAlbumByCodeRH
 * @Description: 通过邀请码加入相册
 */
public class JoinAlbumByCodeRH extends RequestHandler {

    private String code;

    public JoinAlbumByCodeRH(BaseActivity act, String code) {
        super(act);
        String token = UserMgr.get().uInfo.token;
        mapHeader.put("token", token);
        this.code = code;
    }

    @Override
    protected String getURL() {
        // The code is inserted as given, e.g. code ab12 gives a path ending in /albums/code/ab12.
        return String.format("https://api.service.example/opoAPI/albums/code/%s", code);
    }

    @Override
    protected void unpack(String pResult) throws JSONException {

    }
}
