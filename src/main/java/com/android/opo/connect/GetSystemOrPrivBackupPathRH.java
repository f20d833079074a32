/*
 * Request handler for a caller-supplied URL that reads the "path" string of the JSON reply into
 * path.
 */
package com.android.opo.connect;

import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSystemOrPrivBackupPathRH extends RequestHandler{
	public String path;
	private String url;
	public GetSystemOrPrivBackupPathRH(String url) {
		this.url = url;
	}
	@Override
	protected int getHttpMothod() {
		return 0;
	}
	@Override
	protected String getURL() {
		return url;
	}
	@Override
	protected void unpack(String result) throws JSONException {
		JSONObject jsonObject = new JSONObject(result);
		// path stays null until a reply is unpacked; a reply without "path" throws JSONException
		// from getString.
		path = jsonObject.getString("path");
	}

}
