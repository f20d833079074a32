package com.android.opo.message;

import com.android.opo.OPONode;

import org.json.JSONException;
import org.json.JSONObject;

public class Message extends OPONode {

	public String id;
	public boolean isRead;
	public int time;
	public int type;
	public int subType;
	public String subContent;
	public Head head;

	public class Head extends OPONode {
		public String url;
		public String fileId;

		public void set(JSONObject json) throws JSONException {
			url = json.getString("url");
			fileId = json.getString("fileId");
		}
	}

	@Override
	public void set(JSONObject json) throws JSONException {

		id = json.getString("msgId");
		isRead = json.getBoolean("read");
		time = json.getInt("time");
		type = json.getInt("msgType");
		subType = json.getInt("subType");
		subContent = json.getString("subContent");

		head = new Head();
		head.set(json.getJSONObject("head"));
	}
}
