/*
 * Describes the version-check request: a GET whose JSON body becomes a VersionInfo in info, read
 * by UpgradeEngine.
 */
package com.android.opo.upgrade;

import android.text.TextUtils;

import com.android.opo.net.RequestHandler;
import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeRH extends RequestHandler {

	public VersionInfo info;
	
	@Override
	protected String getURL() {
		return "http://api.example/opoAPI/sys/v";
	}

	@Override
	protected void unpack(String jsonStr) throws JSONException {
		// An empty body leaves info null, which UpgradeEngine treats as nothing to report.
		if(TextUtils.isEmpty(jsonStr) == false) {
			info = new VersionInfo();
			JSONObject jsonObj = new JSONObject(jsonStr);
			info.set(jsonObj);
		}
	}

	@Override
	protected int getHttpMothod() {
		return Request.Method.GET;
	}

}
