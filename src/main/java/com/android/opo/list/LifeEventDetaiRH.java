/*
 * Fetches one event's name, time and description with request method code 0 and the logged-in
 * user's token, and exposes them as public fields once unpack has run.
 */
package com.android.opo.list;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeEventDetaiRH extends RequestHandler {

	private String eventId;
	public String name;
	public int time;
	public String desc;

	public LifeEventDetaiRH(BaseActivity act, String eventId) {
		super(act);

		this.eventId = eventId;

		String token = UserMgr.get().uInfo.token;
		mapHeader.put("token", token);
	}

	@Override
	protected String getURL() {
		return String.format("http://opo.example/opoAPI/events/%s/info", eventId);
	}

	@Override
	protected int getHttpMothod() {
		return 0;
	}

	@Override
	protected void unpack(String result) throws JSONException {
		// Any missing key throws JSONException, and fields parsed before it keep their values.
		JSONObject jsonObj = new JSONObject(result);
		name = jsonObj.getString("name");
		time = jsonObj.getInt("time");
		desc = jsonObj.getString("desc");
	}
}
