/*
 * Sends a request to join one public group album, with the user token as a header and the album id
 * in the query. The reply body is not parsed; callers judge the outcome only by failReason.
 */
package com.android.opo.find;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;

public class JoinAlbumRH extends RequestHandler {
	private String albumId;

	public JoinAlbumRH(BaseActivity act, String albumId) {
		super(act);
		String token = UserMgr.get().uInfo.token;
		mapHeader.put("token", token);
		this.albumId = albumId;
	}

	@Override
	protected String getURL() {
		return String.format("https://api.photoapp.example/opoAPI/v2/albums/group/public?albumId=%s", albumId);
	}

	@Override
	protected void unpack(String result) throws JSONException {
	}

}
