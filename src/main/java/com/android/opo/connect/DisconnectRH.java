/*
 * Request handler for a caller-supplied URL whose JSON reply sets success from "success" and
 * failReason from "msg".
 */
package com.android.opo.connect;

import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class DisconnectRH extends RequestHandler{
	private String url;
	public boolean success = false;
	public DisconnectRH(String url) {
		this.url = url;
	}
	@Override
	protected String getURL() {
		return url;
	}
	@Override
	protected void unpack(String result) throws JSONException {
		JSONObject jobj = new JSONObject(result);
		success = jobj.getBoolean("success");
		// org.json getString throws JSONException when "msg" is missing, after success has already
		// been set.
		failReason = jobj.getString("msg");
	}

}
