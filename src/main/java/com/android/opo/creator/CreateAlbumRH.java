/*
 * Builds the create-album request. The constructor captures the album fields and adds the
 * signed-in user's token header, pack serialises them into a JSON body, and unpack reads the new
 * album's id from the response into id.
 */
package com.android.opo.creator;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAlbumRH extends RequestHandler {

	private String albumName;
	private String albumDesc;
	private int uploadPermit;
	private boolean isPublic;
	private String tag;
	protected String id;

	public CreateAlbumRH(BaseActivity act, String pAlbumName, String pAlbumDesc, int pIsPublic, String tag, int uploadPermit) {
		super(act);
		String token = UserMgr.get().uInfo.token;
		mapHeader.put("token", token);
		albumName = pAlbumName;
		albumDesc = pAlbumDesc;
		this.tag = tag;
		this.uploadPermit = uploadPermit;
		// The int flag becomes a boolean: 1 gives true, and any other value, such as 0 or 2, gives
		// false.
		isPublic = pIsPublic == 1;
	}

	@Override
	protected String pack() {
		String pack = "";
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("name", albumName);
			jsonObj.put("desc", albumDesc);
			jsonObj.put("isPublic", isPublic);
			jsonObj.put("tag", tag);
			jsonObj.put("uploadPermit", uploadPermit);
			pack = jsonObj.toString();
		} catch (JSONException e) {
			// If building the JSON fails, pack returns the empty string.
			e.printStackTrace();
		}
		return pack;
	}

	@Override
	protected String getURL() {
		return "https://api.example/opoAPI/albums?cid=1";
	}

	@Override
	protected void unpack(String result) throws JSONException {
		// The response must contain "id"; if it is missing, getString throws JSONException to the
		// caller.
		id = new JSONObject(result).getString("id");
	}

}
