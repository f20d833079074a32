package com.android.opo.message;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteMsg extends Message {
	public String uid;
	public String aid;
	public String inviter;
	public String albumName;
	public int invitation;
	public Head head;

	public InviteMsg() {
		super();
		type = 2;
	}

	public void set(JSONObject json) throws JSONException {

		super.set(json);

		uid = json.getString("inviterId");
		aid = json.getString("aid");
		inviter = json.getString("inviter");
		albumName = json.getString("albumName");
		invitation = json.getInt("invitation");

		head = new Head();
		head.set(json.getJSONObject("head"));
	}

}
