/*
 * Fetches a group album's four push-notification flags with a GET, sending the user's token as a
 * header. unpack maps the reply into push in a fixed order: like, comment, upload, album.
 */
package com.android.opo.album.group;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;
import com.android.volley.Request.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAlbumPushGetRH extends RequestHandler {
	private String albumId;
	public int[] push;

	public GroupAlbumPushGetRH(BaseActivity act, String albumId) {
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
		String url = String.format("http://api.example/opoAPI/v2/albums/group/pushsetting?albumId=%s", albumId);
		return url;
	}

	@Override
	protected void unpack(String result) throws JSONException {
		// This index order must match GroupAlbumPushSetRH.pack and the four rows in
		// GroupAlbumPushSettingActivity, which checks a row when its value is above zero.
		push = new int[4];
		JSONObject json = new JSONObject(result);
		push[0] = json.getInt("like");
		push[1] = json.getInt("comment");
		push[2] = json.getInt("upload");
		push[3] = json.getInt("album");
	}
}
