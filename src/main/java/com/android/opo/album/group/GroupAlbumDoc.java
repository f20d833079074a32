/*
 * Group-album document entry that adds its owner's id, name and avatar plus a top value to the
 * base album document. These are read and written under the same JSON keys, so toJSON output can
 * be fed back into set.
 */
package com.android.opo.album.group;

import com.android.opo.album.AlbumDoc;
import com.android.opo.home.Picture;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAlbumDoc extends AlbumDoc {
    private static final long serialVersionUID = 1L;
    public int top;
    public String userId; //家庭相册拥有者ID
    public String username = ""; //家庭相册拥有者用户名
    public Picture header = new Picture();// 拥有者头像信息

    @Override
    public void set(JSONObject json) throws JSONException {
        super.set(json);
        this.docId = json.getString("albumDocId");
        this.userId = json.getString("userId");
        this.username = json.getString("userName");
        this.top = getInt(json, "top");
        // The head object is optional: when it is absent or null, the default empty Picture stays.
        // The albumDocId, userId and userName keys must be present, or getString throws
        // JSONException.
        if (!json.isNull("head")) {
            this.header.set(json.getJSONObject("head"));
        }
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        org.json.JSONObject jsonObj = super.toJSON();
        jsonObj.put("albumDocId", docId);
        jsonObj.put("userId", userId);
        jsonObj.put("userName", this.username);
        jsonObj.put("top", top);
        jsonObj.put("head", this.header.toJSON());

        return jsonObj;
    }

}
