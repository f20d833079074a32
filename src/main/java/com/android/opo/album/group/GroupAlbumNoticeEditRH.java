/*
 * Builds the request that sets a group album's announcement. The user's token goes in the header,
 * the album id in the URL query, and the new text in a JSON body under the key annoucement. Empty
 * content is how GroupAlbumNoticeActivity removes a notice. The reply body is not read.
 */
package com.android.opo.album.group;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAlbumNoticeEditRH extends RequestHandler {
	private String albumId, content;

	public GroupAlbumNoticeEditRH(BaseActivity act, String albumId,
			String content) {
		super(act);
		String token = UserMgr.get().uInfo.token;
		mapHeader.put("token", token);
		this.albumId = albumId;
		this.content = content;
	}

	@Override
	protected String getURL() {
		String url = String
				.format("http://api.example/opoAPI/v2/albums/group/annoucement?albumId=%s", albumId);
		return url;
	}

	@Override
	protected String pack() {
		String pack = "";
		try {
			JSONObject json = new JSONObject();
			json.put("annoucement", content);
			pack = json.toString();
		} catch (JSONException e) {
			// On a JSON error the body stays an empty string.
			e.printStackTrace();
		}
		return pack;
	}

	@Override
	protected void unpack(String result) throws JSONException {

	}
}
