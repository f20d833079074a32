/*
 * Builds a GET request that looks up users by a user id or a mobile number, sending the login
 * token as a header. unpack turns the reply into searchResult, which the caller reads once the
 * request completes.
 */
package com.android.opo.list;

import com.android.opo.BaseActivity;
import com.android.opo.login.UInfo;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;
import com.android.volley.Request.Method;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchUserRH extends RequestHandler {

	private String userIdOrMobile;
	public List<UInfo> searchResult;
	
	public SearchUserRH(BaseActivity act, String userIdOrMobile) {
		super(act);
		String token = UserMgr.get().uInfo.token;
		mapHeader.put("token", token);
		this.userIdOrMobile = userIdOrMobile;
	}
	
	@Override
	protected int getHttpMothod() {
		return Method.GET;
	}

	@Override
	protected String getURL() {
		String query = userIdOrMobile;
		// The query is URL-encoded as UTF-8. A null query is formatted into the URL as the text
		// "null".
		if (query != null) {
			try {
				query = URLEncoder.encode(query, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return String.format("http://api.example/opoAPI/users?userIdOrMobile=%s", query);
	}

	@Override
	protected void unpack(String result) throws JSONException {
		// searchResult is recreated on every parse. The reply must be a JSON array whose objects
		// carry userId, name and a head object with url and fileId. A missing field throws
		// JSONException and stops the parse.
		searchResult = new ArrayList<UInfo>();
		JSONArray array = new JSONArray(result);
		for (int i = 0; i < array.length(); i++) {
			JSONObject infoJSON = array.getJSONObject(i);
			
			UInfo info = new UInfo();
			info.userId = infoJSON.getString("userId");
			info.name = infoJSON.getString("name");
			
			JSONObject headJSON = infoJSON.getJSONObject("head");
			info.header.url = headJSON.getString("url");
			info.header.fileId = headJSON.getString("fileId");
			
			searchResult.add(info);
		}
	}

}
