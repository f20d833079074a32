/*
 * Asks the server to send a verification code to a mobile number, with type and mobile in the
 * path. When a token is given it goes out as a "token" header and the authenticated path is used.
 * unpack ignores the body, so callers only check failReason.
 */
package com.android.opo.login;

import android.text.TextUtils;
import android.util.Log;

import com.android.opo.BaseActivity;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;

public class VerCodeRH extends RequestHandler {

	private static final String TAG = VerCodeRH.class.getSimpleName();
	private String mobile;
	private int type;
	private String token;

	public VerCodeRH(BaseActivity act, String pMobile, int pType, String token) {
		super(act);
		mobile = pMobile;
		type = pType;
		this.token = token;
		// Skipped for a null or empty token, matching the path choice in getURL.
		if (!TextUtils.isEmpty(token))
			mapHeader.put("token", token);
		Log.d(TAG, "mobile:" + mobile + ",type:" + type);
	}

	@Override
	protected String getURL() {
		String url;
		if (TextUtils.isEmpty(token))
			url = String.format("http://api.example/opoAPI/self/code/%d/%s",
					type, mobile);
		else {
			url = String
					.format("http://api.example/opoAPI/self/authcode/%d/%s",
							type, mobile);
		}
		return url;
	}

	@Override
	protected void unpack(String result) throws JSONException {
	}

}
