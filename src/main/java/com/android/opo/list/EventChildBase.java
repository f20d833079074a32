/*
 * One document entry in an event or album list. It is parsed from JSON and written back to it, can
 * be serialized, and sorts newest first by time. set reads the top-level docId, type, time and
 * degree plus the nested pic, loc and detailPic objects. toJSON writes the same keys in the same
 * nesting, so set can read its output back.
 */
package com.android.opo.list;

import android.text.TextUtils;

import com.android.opo.OPONode;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EventChildBase extends OPONode implements Comparable<EventChildBase>, Serializable
{
	private static final long serialVersionUID = 1L;
	
	public String  docId;
	public String  picURL;
	public String  picFileId;
	public String  topPicURL;
	public String  topPicFileId;
	public String  detailPicURL;
	public String  detailPicFileId;
	public int     type;
	public int     time;
	/**
	 * Stays -1 until set assigns it from the JSON.
	 */
	public int     degree = -1;
	public String  locName;
	public int     locLat;
	public int     locLng;
	
	@Override
	public void set(JSONObject json) throws JSONException
	{
		this.docId = this.getString(json, "docId");
		// getJSONObject throws JSONException if pic, loc or detailPic is absent, so all three
		// objects are required even when their fields are empty.
		JSONObject picJson = json.getJSONObject("pic");
		this.picURL = this.getString(picJson, "url");
		this.picFileId = this.getString(picJson, "fileId");
		this.topPicURL = this.getString(picJson, "topUrl");
		this.topPicFileId = this.getString(picJson, "topFileId");
		// When there is no separate top-image file id, the top image falls back to the regular
		// picture's file id.
		if (TextUtils.isEmpty(topPicFileId))
			topPicFileId = picFileId;
		this.type = getInt(json, "type");
		this.time = getInt(json, "time");
		this.degree = getInt(json, "degree");
		JSONObject locJson = json.getJSONObject("loc");
		this.locName = this.getString(locJson, "name");
		this.locLat = this.getInt(locJson, "lat");
		this.locLng = this.getInt(locJson, "lng");
		JSONObject detailJson = json.getJSONObject("detailPic");
		this.detailPicURL = this.getString(detailJson, "url");
		this.detailPicFileId = this.getString(detailJson, "fileId");
	}
	
	@Override
	public JSONObject toJSON() throws JSONException
	{
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("docId", this.docId);
		jsonObj.put("degree", this.degree);
		JSONObject picJson = new JSONObject();
		picJson.put("url", this.picURL);
		picJson.put("fileId", this.picFileId);
		picJson.put("topUrl", this.topPicURL);
		picJson.put("topFileId", this.topPicFileId);
		jsonObj.put("pic", picJson);
		JSONObject locJson = new JSONObject();
		locJson.put("name", this.locName);
		locJson.put("lat", this.locLat);
		locJson.put("lng", this.locLng);
		jsonObj.put("loc", locJson);
		JSONObject detailJson = new JSONObject();
		detailJson.put("url", this.detailPicURL);
		detailJson.put("fileId", this.detailPicFileId);
		jsonObj.put("type", this.type);
		jsonObj.put("time", this.time);
		jsonObj.put("detailPic", detailJson);
		return jsonObj;
	}
	
	/**
	 * Sorts descending by time: an entry with time 200 comes before one with 100, and equal times
	 * compare as 0. It compares the values instead of subtracting them, so large values of
	 * opposite sign cannot overflow.
	 */
	@Override
	public int compareTo(EventChildBase another)
	{
		return this.time > another.time ? -1 : (this.time < another.time ? 1 : 0);
	}
}
