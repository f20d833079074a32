/*
 * Album subtype for the life album that loads itself from several server JSON shapes and writes
 * itself back out. Each setter targets one response: set for the general record, setFindJSON for
 * search results, setHomeJSONNew for the home list with several cover pictures, and setSettingJSON
 * for the detail response with one cover and a theme. toJSON adds the public state and the home
 * covers on top of the base serialization.
 */
package com.android.opo.album.life;

import android.text.TextUtils;

import com.android.opo.album.Album;
import com.android.opo.album.group.GroupAlbumMember;
import com.android.opo.home.Picture;
import com.android.opo.setting.Theme;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LifeAlbum extends Album {
    /**
     * Non-null when the album is viewed through another user; LifeAlbumActivity and the request
     * handlers read its userId and hide the editing controls.
     */
    public GroupAlbumMember member;
    public List<Picture> homeCover;
    /**
     * Defaults to theme "20002", the same id LifeAlbumActivity falls back to when a theme file is
     * missing.
     */
    public LifeAlbum(){
        themeId = "20002";
        type = 1;
        tagFlag = 4;
    }

    @Override
    public void set(JSONObject obj) throws JSONException {
        super.set(obj);
        isPublic = getInt(obj, "state");
    }

    @Override
    public void setFindJSON(JSONObject obj) throws JSONException {
        id = getString(obj, "albumId");
        name = getString(obj, "name");
        desc = getString(obj, "desc");
        docNum = getInt(obj, "docNum");
        cover = new Picture();
        // cover is always replaced by a new Picture, so a null "cover" leaves an empty picture
        // rather than the previous one.
        if(!obj.isNull("cover")){
            JSONObject objCover = obj.getJSONObject("cover");
            cover.set(objCover);
        }
    }

	@Override
    public void setHomeJSONNew(JSONObject obj) throws JSONException {
        id = getString(obj, "albumId");
        name = getString(obj, "albumName");
        desc = getString(obj, "desc");
        docNum = getInt(obj, "docNum");
        time = getInt(obj, "time");
        String versionName = getString(obj, "versionName");
        if(!TextUtils.isEmpty(versionName)){
            themeId = versionName;
        }
        // Reset before parsing so a missing or null "cover" yields an empty list instead of stale
        // covers.
        homeCover = new ArrayList<Picture>();
        if(!obj.isNull("cover")){
            JSONArray array = obj.getJSONArray("cover");
            for(int i=0; i< array.length();i++){
                Picture item = new Picture();
                item.set(array.getJSONObject(i));
                homeCover.add(item);
            }
        }
    }

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject obj = super.toJSON();
		obj.put("state", isPublic);
		// Covers are written only when there is at least one; a null or empty list leaves the
		// "cover" key out.
		if (homeCover != null && homeCover.size() != 0) {
			JSONArray children = new JSONArray();
			for (int i = 0; i < homeCover.size(); i++) {
				JSONObject item = homeCover.get(i).toJSON();
				children.put(item);
			}
			obj.put("cover", children);
		}
		return obj;
	}
    @Override
    public void setSettingJSON(JSONObject obj) throws JSONException {
        cover = new Picture();
        if(!obj.isNull("cover")){
            JSONObject objCover = obj.getJSONObject("cover");
            cover.set(objCover);
        }
        // Unlike the other setters, these call the org.json getters directly, which throw
        // JSONException when a key is absent.
        docNum = obj.getInt("docNum");
        name = obj.getString("name");
        desc = obj.getString("desc");
        isPublic = obj.getInt("state");

        theme = new Theme();
        if(!obj.isNull("theme")){
            JSONObject objTheme = obj.getJSONObject("theme");
            theme.set(objTheme);
        }
    }

}
