/*
 * Holds one group album member parsed from a server JSON object. Member identity rests on userId
 * alone, so maps, sets and list removals elsewhere match members by user regardless of name or
 * picture.
 */
package com.android.opo.album.group;

import com.android.opo.OPONode;
import com.android.opo.home.Picture;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAlbumMember extends OPONode implements Serializable {

    public int id;
    public String userId;
    /**
     * Created up front so header.url can be read even when the JSON has no head object.
     */
    public Picture header = new Picture();
    public String name;
    public int sex;
    public int userType;    // 用户类型，-1:访客，大于0为管理者

    public GroupAlbumMember() {
    }

    public GroupAlbumMember(String uid) {
        this();
        userId = uid;
    }

    @Override
    public void set(JSONObject json) throws JSONException {
        super.set(json);
        id = getInt(json, "incrId");
        userId = getString(json, "userId");
        // A null or missing head leaves the default empty Picture in place.
        if (!json.isNull("head")) {
            header.set(json.getJSONObject("head"));
        }
        name = getString(json, "name");
        sex = getInt(json, "sex");
        userType = getInt(json, "userType");
    }

    /**
     * Only userId is compared here, matching hashCode below, so the two stay consistent for
     * HashMap keys.
     */
    @Override
    public boolean equals(Object o) {
        boolean res = false;
        if (o instanceof GroupAlbumMember) {
            GroupAlbumMember gamInfo = (GroupAlbumMember) o;
            if (gamInfo.userId.equals(userId)) {
                res = true;
            }
        }
        return res;
    }


    @Override
    public int hashCode() {
        return userId.hashCode();
    }
}
