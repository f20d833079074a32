/*
 * Holds one group album tag read from JSON: its id, display name, the image names for its selected
 * and unselected states, and the "sid" field read twice, once as an int and once as a string.
 */
package com.android.opo.album.group;

import com.android.opo.OPONode;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAlbumTag extends OPONode{
	
	public String id;
	public String name;
	public String selectedPic;
	public String unSelectedPic;
	public int sid;
	public String sid_key;

	@Override
	public void set(JSONObject json) throws JSONException {
		id = getString(json, "id");
		name = getString(json, "name");
		selectedPic = getString(json, "selected");
		unSelectedPic = getString(json, "unselected");
		sid = getInt(json, "sid");
		sid_key = getString(json, "sid");
	}
}
