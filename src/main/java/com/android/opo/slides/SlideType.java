/*
 * Holds one slide template type parsed from JSON: its numeric id, type name and num, all of which
 * are required.
 */
package com.android.opo.slides;

import com.android.opo.OPONode;

import org.json.JSONException;
import org.json.JSONObject;

public class SlideType extends OPONode {
	public int id;
	public String type;
	public int num;
	@Override
	public void set(JSONObject json) throws JSONException {
		id = json.getInt("id");
		type = json.getString("type");
		num = json.getInt("num");
	}
}
