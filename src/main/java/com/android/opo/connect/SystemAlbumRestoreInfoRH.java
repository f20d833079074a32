/*
 * Requests restore info from a URL using the base class's default body and method, and keeps only
 * the reply's success flag; a reply without that key makes unpack throw JSONException.
 */
package com.android.opo.connect;

import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统相册恢复信息请求,解析返回的success字段
 */
public class SystemAlbumRestoreInfoRH extends RequestHandler {
	
	private String url;
	
	public boolean success = false;
	
	public SystemAlbumRestoreInfoRH(String url) {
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
