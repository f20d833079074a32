/*
 * Looks up a secret for a mobile number: the number is inserted into the request path, and unpack
 * reads the secret string from the JSON reply.
 */
package com.android.opo.login;

import com.android.opo.BaseActivity;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SecretRH extends RequestHandler {
	private String mobile;

	public String secret;

	public SecretRH(BaseActivity act, String mobile) {
		super(act);
		this.mobile = mobile;
	}

	@Override
	protected String getURL() {
		return String.format("http://api.example/service/self/secret/%s", mobile);
	}

	@Override
	protected void unpack(String result) throws JSONException {
		JSONObject obj = new JSONObject(result);
		secret = obj.getString("secret");
	}
}
