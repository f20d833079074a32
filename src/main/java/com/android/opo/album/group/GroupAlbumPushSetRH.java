/*
 * Sends a group album's four push-notification flags to the push-setting endpoint as a JSON body,
 * with the user's token in the header. The response body is ignored, and callers judge success by
 * failReason.
 */
package com.android.opo.album.group;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAlbumPushSetRH extends RequestHandler {
	private String albumId;
	private int[] push;

	public GroupAlbumPushSetRH(BaseActivity act, String albumId, int[] push) {
		super(act);
		String token = UserMgr.get().uInfo.token;
		mapHeader.put("token", token);
		this.albumId = albumId;
		// The array is kept by reference, not copied. pack reads indexes 0 to 3, so the array
		// needs at least four elements.
		this.push = push;
	}

	@Override
	protected String pack() {

		String pack = "";
		try {
			JSONObject json = new JSONObject();
			// Indexes map to like, comment, upload and album, the same order in which
			// GroupAlbumPushGetRH reads them.
			json.put("like", push[0]);
			json.put("comment", push[1]);
			json.put("upload", push[2]);
			json.put("album", push[3]);
			pack = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pack;
	}

	@Override
	protected String getURL() {
		String url = String.format("http://api.example/opoAPI/v2/albums/group/pushsetting?albumId=%s", albumId);
		return url;
	}

	@Override
	protected void unpack(String result) throws JSONException {

	}
}
