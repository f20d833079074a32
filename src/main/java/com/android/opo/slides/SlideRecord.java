/*
 * Holds an audio recording attached to a slide, as JSON. set throws if fileId or url is missing,
 * reads path through OPONode.getString, and toJSON writes the same three keys back.
 */
package com.android.opo.slides;

import com.android.opo.OPONode;

import org.json.JSONException;
import org.json.JSONObject;

public class SlideRecord extends OPONode {

	public String id;
	public String path;
	public String url;

	@Override
	public void set(JSONObject json) throws JSONException {
		id = json.getString("fileId");
		url = json.getString("url");
		path = getString(json, "path");
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("fileId", id);
		json.put("url", url);
		json.put("path", path);
		return json;
	}

}
