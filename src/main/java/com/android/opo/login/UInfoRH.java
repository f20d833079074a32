/*
 * Fetches the signed-in user's profile with a GET request that carries the token as a header, and
 * parses the whole reply into a fresh UInfo exposed as info.
 */
package com.android.opo.login;

import android.util.Log;

import com.android.opo.BaseActivity;
import com.android.opo.net.RequestHandler;
import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class UInfoRH extends RequestHandler {
    private static final String TAG = UInfoRH.class.getSimpleName();
	public UInfo info;

	public UInfoRH(BaseActivity act, String token) {
		super(act);
		mapHeader.put("token", token);
	}

	@Override
	protected String getURL() {
		return "http://api.example/service/self/info";
	}

	@Override
	protected int getHttpMothod() {
		return Request.Method.GET;
	}

	@Override
	protected void unpack(String result) throws JSONException {
	    Log.d(TAG, "user info received");
		JSONObject jsonObj = new JSONObject(result);
		// info is replaced on every unpack and assigned before parsing, so if UInfo.set throws,
		// info points to a partly filled object.
		info = new UInfo();
		info.set(jsonObj);
	}
}
