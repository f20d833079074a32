/*
 * Group album model that extends Album with member counts, permissions, notice, tag and member
 * list. Each set method fills the fields carried by one kind of server response (home, list, find,
 * settings), and toJSON writes the home-level fields back out.
 */
package com.android.opo.album.group;

import com.android.opo.album.Album;
import com.android.opo.home.Picture;
import com.android.opo.setting.Theme;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupAlbum extends Album {
	
	public int userNum = 1, newPic, userType = 1, time;
	public List<GroupAlbumMember> lstMember;
	public List<Picture> lstRecentPic;
	public int push;
	public String notice = "", tag;
	public int coverType;
	public int upload;
	
	public GroupAlbum() {
		super();
		// Group albums start with this themeId and type 2 before any JSON is applied.
		themeId = "20002";
		type = 2;
	}

	@Override
	public void set(JSONObject json) throws JSONException {
		super.set(json);
		isPublic = getInt(json, "isPublic");
		notice = getString(json, "albumNotice");
	}

	@Override
	public void setHomeJSON(JSONObject json) throws JSONException {
		super.setHomeJSON(json);
		userNum = getInt(json, "userNum");
		newPic = getInt(json, "newPic");
		userType = getInt(json, "userType");
		time = getInt(json, "time");
	}

	@Override
	public void setListJSON(JSONObject json) throws JSONException {
		super.setListJSON(json);
		desc = getString(json, "desc");
		userNum = getInt(json, "memberNum");
		upload = getInt(json, "upload");
		tag = getString(json, "tag");
		tagFlag = getInt(json, "tagFlag");
		// Here isPublic arrives as a JSON boolean and is stored as 1 or 0, while set reads it as
		// an int.
		isPublic = json.getBoolean("isPublic") ? 1 : 0;
	}

	@Override
	public void setFindJSON(JSONObject json) throws JSONException {
		id = getString(json, "albumId");
		name = getString(json, "name");
		desc = getString(json, "desc");
		docNum = getInt(json, "docNum");
		userNum = getInt(json, "userNum");
		userType = getInt(json, "userType");
		// lstRecentPic is rebuilt only when "pics" is present; otherwise the previous list stays.
		if (!(json.isNull("pics"))) {
			JSONArray array = json.getJSONArray("pics");
			lstRecentPic = new ArrayList<Picture>();
			for (int i = 0; i < array.length(); i++) {
				Picture pic = new Picture();
				pic.set(array.getJSONObject(i));
				lstRecentPic.add(pic);
			}
		}
		// cover is always replaced, so a missing "cover" leaves an empty Picture instead of the
		// old cover.
		cover = new Picture();
		if (!(json.isNull("cover"))) {
			cover.set(json.getJSONObject("cover"));
		}
	}

	@Override
	public void setSettingJSON(JSONObject json) throws JSONException {
		coverType = getInt(json, "coverType");
		cover = new Picture();
		if (!(json.isNull("cover"))) {
			cover.set(json.getJSONObject("cover"));
		}
		name = getString(json, "name");
		desc = getString(json, "desc");
		docNum = getInt(json, "docNum");
		isPublic = json.getBoolean("isPublic") ? 1 : 0;
		push = getInt(json, "push");
		notice = getString(json, "annoucement");
		tag = getString(json, "tag");
		theme = new Theme();
		if (!(json.isNull("theme"))) {
			theme.set(json.getJSONObject("theme"));
		}
		upload = getInt(json, "upload");
		userNum = getInt(json, "member");
		userType = getInt(json, "userType");
		// lstMember is rebuilt only when "users" is present. The json variable is reused for each
		// member, and nothing after the loop reads it.
		if (!(json.isNull("users"))) {
			lstMember = new ArrayList<GroupAlbumMember>();
			JSONArray array = json.getJSONArray("users");
			for (int i = 0; i < array.length(); i++) {
				json = array.getJSONObject(i);
				GroupAlbumMember info = new GroupAlbumMember();
				info.set(json);
				lstMember.add(info);
			}
		}
	}
	
	@Override
	public JSONObject toJSON() throws JSONException {
		// Adds the fields read by setHomeJSON, plus isPublic, to the base JSON.
		JSONObject json = super.toJSON();
		json.put("userNum", userNum);
		json.put("newPic", newPic);
		json.put("userType", userType);
		json.put("time", time);
		json.put("isPublic", isPublic);
		return json;
	}
	
	/**
	 * Any positive userType counts as admin.
	 */
	public boolean isAdmini() {
		return userType > 0;
	}
	
	public boolean isAllowUpload() {
		return upload > 0;
	}
	
	public boolean isAllowPush() {
		return push > 0;
	}

}
