/*
 * Requests an invite code for one album, sending the user's token as a header and the reset flag
 * as a query parameter, then reads the code, link, expiry and QR code from the JSON reply.
 */
package com.android.opo.album.group;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GenInvitedCodeRH extends RequestHandler {
	
	private String albumId;
	private int reset;
	public String code, link, qrCode;
	public int expire;

	public GenInvitedCodeRH(BaseActivity act, String albumId, int reset) {
		super(act);
		this.albumId = albumId;
		this.reset = reset;
		String token = UserMgr.get().uInfo.token;
		mapHeader.put("token", token);
	}

	@Override
	protected String getURL() {
		return String.format("http://photos.example/opoAPI/albums/%s/code?reset=%d", albumId, reset);
	}

	@Override
	protected void unpack(String result) throws JSONException {
		// Each key is required: org.json getString and getInt throw JSONException when a key is
		// missing.
		JSONObject jsonObj = new JSONObject(result);
		code = jsonObj.getString("code");
		link = jsonObj.getString("link");
		expire = jsonObj.getInt("expire");
		qrCode = jsonObj.getString("qrCode");
	}
}
