package com.android.opo.message;

import com.android.opo.OPONode;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumNotice extends OPONode {

	public int msgType;
	public int time;
	public int type;
	public String aid;
	public String msg;

	public String from;
	public int userType;
	public String picUrl;
	public String picFileId;
	public String name;

	public void set(JSONObject json) throws JSONException {

		type = json.getInt("type");
		aid = json.getString("aid");
		time = json.getInt("time");
		msg = json.getString("msg");
		msgType = json.getInt("msgType");

		JSONObject jo2 = json.getJSONObject("user");

		from = jo2.getString("userId");
		userType = jo2.getInt("userType");

		JSONObject jo3 = jo2.getJSONObject("head");
		picUrl = jo3.getString("url");
		picFileId = jo3.getString("fileId");
	}

	public JSONObject toJSON() throws JSONException {

		JSONObject json = super.toJSON();

		return json;
	}
}
