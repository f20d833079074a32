/*
 * One month entry of an album: a cover picture plus time, count and id, read from and written to
 * JSON.
 */
package com.android.opo.album;

import com.android.opo.OPONode;
import com.android.opo.home.Picture;
import com.android.opo.home.TopPicture;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumMonthDoc extends OPONode {
	
	public Picture picture = new Picture();
	
	public TopPicture topPic = new TopPicture();
	
	/**
	 * degree starts at -1; type, degree and topPic are neither read by set nor written by toJSON.
	 */
	public int type, degree = -1, time, count;
	
	public String id;
	
	public void set(JSONObject json) throws JSONException {
		// Missing "pic" throws JSONException; the other fields are read through OPONode helpers.
		picture.set(json.getJSONObject("pic"));
		time = getInt(json, "time");
		count = getInt(json, "count");
		id = getString(json, "id");
	}
	
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("pic", picture.toJSON());
		json.put("time", time);
		json.put("count", count);
		json.put("id", id);
		return json;
	}

}
