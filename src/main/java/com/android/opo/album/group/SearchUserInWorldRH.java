/*
 * Builds a GET search for users matching an id or mobile keyword within one album, and parses the
 * reply into searchResult. Only the keyword is URL-encoded, and the album id is inserted as given.
 * unpack expects a top-level JSON array and turns each element into a GroupAlbumMember.
 */
package com.android.opo.album.group;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;
import com.android.volley.Request.Method;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Description : 添加成员（圈内加人）
 */
public class SearchUserInWorldRH extends RequestHandler{

    private String keyword;
    private String albumId;
    public List<GroupAlbumMember> searchResult;

    public SearchUserInWorldRH(BaseActivity pParent,String paramKeyword, String paramAlbumId) {
        super(pParent);
        String token = UserMgr.get().uInfo.token;
        mapHeader.put("token", token);
        keyword = paramKeyword;
        albumId = paramAlbumId;
    }
    @Override
    protected int getHttpMothod() {
        return Method.GET;
    }

    @Override
    protected String getURL() {
        return String.format("http://api.example/opoAPI/users?userIdOrMobile=%s&albumId=%s",Uri.encode(keyword),albumId);
    }

    @Override
    protected void unpack(String result) throws JSONException {
        // searchResult stays null until unpack runs. Each call creates a fresh list, which is
        // empty for an empty array.
        searchResult = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(result);
        for (int i = 0; i < jsonArray.length(); i++) {
            GroupAlbumMember resultInfo = new GroupAlbumMember();
            resultInfo.set(jsonArray.getJSONObject(i));
            searchResult.add(resultInfo);
        }
    }
}
