/*
 * One template cover entry: an id plus a file's url and fileId, nested under "file" in JSON. set
 * and toJSON use the same layout, so a cover round-trips unchanged.
 */
package com.android.opo.slides;

import com.android.opo.OPONode;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateCover extends OPONode {
	public String id;
	public String url;
	public String fileId;
	@Override
	public void set(JSONObject json) throws JSONException {
		// All of "id", "file", "url" and "fileId" are required; any missing key throws
		// JSONException.
		id = json.getString("id");
		
		JSONObject pictJSON = json.getJSONObject("file");
		url = pictJSON.getString("url");
		fileId = pictJSON.getString("fileId");
	}
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject tmpJSON = new JSONObject();
		tmpJSON.put("id", id);
		
		JSONObject fileJSON = new JSONObject();
		fileJSON.put("url", url);
		fileJSON.put("fileId", fileId);
		tmpJSON.put("file", fileJSON);
		return tmpJSON;
	}
}
