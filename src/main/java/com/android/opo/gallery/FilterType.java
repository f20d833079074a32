/*
 * Holds one image filter entry read from JSON: its id, name, path and acv value. set throws
 * JSONException if any of the four keys is missing.
 */
package com.android.opo.gallery;

import com.android.opo.OPONode;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterType extends OPONode {
	public int id;
	public String name,path,acv;
	
	@Override
	public void set(JSONObject json) throws JSONException {
		id = json.getInt("id");
		name = json.getString("name");
		path = json.getString("path");
		acv = json.getString("acv");
	}

}
