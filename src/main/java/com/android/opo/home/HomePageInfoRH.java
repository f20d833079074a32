/*
 * Requests the home-screen summary for the logged-in user. After unpack runs, the public fields
 * hold the unread counts, the new-message flag, and the avatar and background image URLs and file
 * ids. The token header is read at construction, so a user must already be logged in when this is
 * created.
 */
package com.android.opo.home;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取首页的信息，如头像、背景、未读时光记数、未读相册数、是否有新消息
 *
 */
public class HomePageInfoRH extends RequestHandler {

    public int unreadLifeNum;     // 未读时光记数

    public int unreadAlbumNum;    // 未读相册数

    /**
     * 是否有未读的消息
     */
    public boolean isHasNewMsg;

    public String headURL;

    public String headFileId;

    public String bgURL;

    public String bgFileId;

    public HomePageInfoRH(BaseActivity act) {
        super(act);
        String token = UserMgr.get().uInfo.token;
        mapHeader.put("token", token);
    }

    @Override
    protected String getURL() {
        return "https://api.service.example/opoAPI/self/main";
    }

    @Override
    protected int getHttpMothod() {
    	return 0;
	}

	@Override
    protected void unpack(String result) throws JSONException {
        // Every key is read with a required getter, so a missing key or a wrong type throws
        // JSONException and leaves every field after that point unchanged.
        JSONObject jsonObj = new JSONObject(result);
        unreadLifeNum = jsonObj.getInt("unreadLifeNum");
        unreadAlbumNum = jsonObj.getInt("unreadAlbumNum");
        // The newMsgNum key is read as a boolean, so the reply must carry true or false there.
        isHasNewMsg = jsonObj.getBoolean("newMsgNum");
        JSONObject headJSON = jsonObj.getJSONObject("head");
        headURL = headJSON.getString("url");
        headFileId = headJSON.getString("fileId");
        JSONObject bgJSON = jsonObj.getJSONObject("bg");
        bgURL = bgJSON.getString("url");
        bgFileId = bgJSON.getString("fileId");
    }
}
