/*
 * Requests an invitation code for one album with the logged-in user's token, using the base
 * handler's request method, and keeps the code from the reply's "code" field for
 * GenInvitedCodeActivity.
 */
package com.android.opo.list;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GenInvitedCodeRH extends RequestHandler {

	public String code;
	private String albumId;

	public GenInvitedCodeRH(BaseActivity act, String albumId) {
		super(act);

		this.albumId = albumId;

		String token = UserMgr.get().uInfo.token;
		mapHeader.put("token", token);
	}

	@Override
	protected String getURL() {
		return String.format("http://opo.example/opoAPI/albums/%s/code", albumId);
	}

	@Override
	protected void unpack(String result) throws JSONException {
		JSONObject jsonObj = new JSONObject(result);
		// A reply without "code" throws JSONException and leaves code null.
		code = jsonObj.getString("code");
	}
}
