/*
 * Describes a DELETE request that removes one user from an album, sending the current login token
 * as a header. The album id and the user id form the URL path, and the empty unpack means the
 * reply body is ignored.
 */
package com.android.opo.list;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;
import com.android.volley.Request.Method;

import org.json.JSONException;

public class RemoveMemberRH extends RequestHandler {

	private String albumId;
	private String userId;
	
	public RemoveMemberRH(BaseActivity act, String albumId, String userId) {
		super(act);
		this.albumId = albumId;
		this.userId = userId;
		String token = UserMgr.get().uInfo.token;
		mapHeader.put("token", token);
		 
	}
	
	@Override
	protected int getHttpMothod() {
		return Method.DELETE;
	}

	@Override
	protected String getURL() {
		return String.format("http://api.example/opoAPI/albums/%s/members/%s", albumId, userId);
	}

	@Override
	protected void unpack(String result) throws JSONException {

	}

}
