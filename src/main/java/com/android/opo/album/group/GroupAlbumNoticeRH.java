/*
 * Fetches a group album's announcement with a GET to the same endpoint the edit request uses,
 * sending the user's token as a header. unpack stores the reply's annoucement string in the public
 * notice field for the caller to read.
 */
package com.android.opo.album.group;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;
import com.android.volley.Request.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAlbumNoticeRH extends RequestHandler {
	private String albumId;
	public String notice;

	public GroupAlbumNoticeRH(BaseActivity act, String albumId) {
		super(act);
		String token = UserMgr.get().uInfo.token;
		mapHeader.put("token", token);
		this.albumId = albumId;
	}

	@Override
	protected int getHttpMothod() {
		return Method.GET;
	}

	@Override
	protected String getURL() {
		String url = String
				.format("http://api.example/opoAPI/v2/albums/group/annoucement?albumId=%s", albumId);
		return url;
	}

	@Override
	protected void unpack(String result) throws JSONException {
		JSONObject json = new JSONObject(result);
		// getString throws JSONException when the key is absent, and notice then stays unset.
		notice = json.getString("annoucement");
	}
}
