/*
 * Builds a request that invites a set of users to an album, sending the login token as a header
 * and the user ids as a JSON body. The reply body is not parsed.
 */
package com.android.opo.list;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendInvitationRH extends RequestHandler {

	private String albumId;
	private Set<String> setUserId;
	
	public SendInvitationRH(BaseActivity act, String albumId, Set<String> setUserId) {
		super(act);
		String token = UserMgr.get().uInfo.token;
		mapHeader.put("token", token);
		this.albumId = albumId;
		this.setUserId = setUserId;
	}
	
	@Override
	protected String pack() {
		// The body has the form {"userId":[...]} with ids in the set's iteration order, so
		// {"a","b"} gives {"userId":["a","b"]}. An empty string is returned if building the JSON
		// fails.
		String pack = "";
		
		try {
			JSONObject jsonObj = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			Iterator<String> it = setUserId.iterator();
			while(it.hasNext()) {
				jsonArray.put(it.next());
			}
			jsonObj.put("userId", jsonArray);
			pack = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pack;
	}

	@Override
	protected String getURL() {
		return String.format("http://api.example/opoAPI/albums/%s/invitation", albumId);
	}

	@Override
	protected void unpack(String result) throws JSONException {
	}

}
