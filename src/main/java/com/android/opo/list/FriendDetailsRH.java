/*
 * Fetches another user's profile with request method code 0, sending the logged-in user's token as
 * a header. It parses the JSON reply into uInfo, which FriendDetailsActivity reads once the
 * response arrives.
 */
package com.android.opo.list;

import com.android.opo.BaseActivity;
import com.android.opo.login.UInfo;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendDetailsRH extends RequestHandler {

	private String userId;
	public UInfo uInfo;

	public FriendDetailsRH(BaseActivity act, String userId) {
		super(act);

		// Reading the token assumes someone is logged in, so UserMgr's uInfo must already be set.
		String token = UserMgr.get().uInfo.token;
		mapHeader.put("token", token);

		this.userId = userId;
		
		// The list is created up front so that unpack can append to it.
		uInfo = new UInfo();
		uInfo.lifeRecent = new ArrayList<String []>();
	}

	@Override
	protected int getHttpMothod() {
		return 0;
	}

	@Override
	protected String getURL() {
		return String.format("http://opo.example/opoAPI/users/%s/info", userId);
	}

	@Override
	protected void unpack(String result) throws JSONException {
		JSONObject jsonObj = new JSONObject(result);
		uInfo.userId = jsonObj.getString("userId");
		uInfo.incrId = jsonObj.getString("incrId");
		uInfo.bDay = jsonObj.getInt("bDay");
		uInfo.name = jsonObj.getString("name");
		uInfo.alias = jsonObj.getString("alias");
		uInfo.lifePublic = jsonObj.getBoolean("lifePublic");
		JSONObject headJSON = jsonObj.getJSONObject("head");
		uInfo.header.url = headJSON.getString("url");
		uInfo.header.fileId = headJSON.getString("fileId");

		JSONArray array = jsonObj.getJSONArray("lifeRecent");
		for(int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			// Each photo becomes a two-element array with the url at index 0 and the fileId at
			// index 1, the order the activity relies on.
			String [] strArray = {item.getString("url"), item.getString("fileId")};
			uInfo.lifeRecent.add(strArray);
		}
	}
}
