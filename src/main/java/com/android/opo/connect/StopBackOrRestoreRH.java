/*
 * Sends a request to the given PC URL and stores the reply's success flag. pack is not overridden
 * here, so the body comes from the base class.
 */
package com.android.opo.connect;

import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知PC端停止备份或者恢复
 */
public class StopBackOrRestoreRH extends RequestHandler{
	
	private String url;
	
	public boolean success = false;
	
	public StopBackOrRestoreRH(String url) {
		this.url = url;
	}

	@Override
	protected String getURL() {
		return url;
	}

	@Override
	protected void unpack(String jsonResult) throws JSONException {
		JSONObject json = new JSONObject(jsonResult);
		success = json.getBoolean("success");
	}
}
