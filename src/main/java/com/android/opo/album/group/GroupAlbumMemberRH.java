/*
 * Requests the member list of one group album, with the user's token in the header. It parses the
 * JSON array reply into lstMember and can leave one user out.
 */
package com.android.opo.album.group;

import android.text.TextUtils;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 查询群相册成员
 */
public class GroupAlbumMemberRH extends RequestHandler {

    private String albumId;
    private String userId;
    public List<GroupAlbumMember> lstMember;

    public GroupAlbumMemberRH(BaseActivity act, String albumId) {
        // Without a userId, no member is filtered out of the reply.
        this(act, albumId, null);
    }

    public GroupAlbumMemberRH(BaseActivity act, String albumId, String userId) {
        super(act);
        String token = UserMgr.get().uInfo.token;
        mapHeader.put("token", token);
        this.albumId = albumId;
        this.userId = userId;
        lstMember = new ArrayList<GroupAlbumMember>();
    }

    @Override
    protected int getHttpMothod() {
        return 0;
    }

    @Override
    protected String getURL() {
        return String.format("http://api.example/opoAPI/v2/albums/group/member?albumId=%s", albumId);
    }

    @Override
    protected void unpack(String result) throws JSONException {
        JSONArray jsonArray = new JSONArray(result);
        for (int index = 0; index < jsonArray.length(); index++) {
            GroupAlbumMember info = new GroupAlbumMember();
            info.set(jsonArray.getJSONObject(index));
            // 指定了userId时，排除该用户
            if (!TextUtils.isEmpty(userId)) {
                if (!info.userId.equals(userId)) {
                    lstMember.add(info);
                }
            } else {
                lstMember.add(info);
            }
        }
    }
}
