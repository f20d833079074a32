/*
 * Serializable model of one photo's detail record, read from and written to JSON under the same
 * keys, so the output of toJSON can be passed back to set. Location sits in a nested "loc" object.
 * The picture sits in a nested "pic" object that may be absent.
 */
package com.android.opo.gallery;

import android.text.TextUtils;

import com.android.opo.OPONode;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoDetails extends OPONode implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public boolean hasLike,hasFav;
	public int like,comments,time,locLat,locLng;
	public String title,desc,picUrl,picFileId,downloadUrl,id,owner,locName;
	@Override
	public void set(JSONObject json) throws JSONException {
		// The direct json getters throw JSONException when their key is missing; id, time,
		// downloadUrl and owner are read through the OPONode helpers instead.
		title = json.getString("title");
		like = json.getInt("like");
		hasLike = json.getBoolean("hasLiked");
		hasFav = json.getBoolean("hasFav");
		comments = json.getInt("comments");
		desc = json.getString("desc");
		id = getString(json,"id");
		time = getInt(json,"time");
		downloadUrl = getString(json,"downloadUrl");
		owner = getString(json, "owner");
		JSONObject locJson = json.getJSONObject("loc");
		locName = locJson.getString("name");
		// Coordinates are read with getInt, so any fractional part of a JSON number is dropped.
		locLng = locJson.getInt("lng");
		locLat = locJson.getInt("lat");
		// When "pic" is null or absent, picUrl and picFileId keep their previous values, which are
		// null on a new object.
		if(!json.isNull("pic")){
			JSONObject picJson = json.getJSONObject("pic");
			picUrl = picJson.getString("url");
			picFileId = picJson.getString("fileId");
		}
	}
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("title", title);
		jsonObj.put("like", like);
		jsonObj.put("hasLiked", hasLike);
		jsonObj.put("hasFav", hasFav);
		jsonObj.put("comments", comments);
		jsonObj.put("desc", desc);
		jsonObj.put("time", time);
		jsonObj.put("id", id);
		jsonObj.put("downloadUrl", downloadUrl);
		jsonObj.put("owner", owner);
		JSONObject locJson = new JSONObject();
		locJson.put("name", locName);
		locJson.put("lng", locLng);
		locJson.put("lat", locLat);
		jsonObj.put("loc", locJson);
		// "pic" is written only when picUrl is non-empty, matching the optional read in set.
		if(!TextUtils.isEmpty(picUrl)){
			JSONObject picJson = new JSONObject();
			picJson.put("url", picUrl);
			picJson.put("fileId", picFileId);
			jsonObj.put("pic", picJson);
		}
		
		return jsonObj;
	}

}
