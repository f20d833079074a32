/*
 * Tells the PC how many items this backup will send by posting {"totalCount": n} to the given URL,
 * then reads back success and msg.
 */
package com.android.opo.connect;

import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统相册备份前通知PC端本次备份的总数
 */
public class SystemAlbumPreBackupRH extends RequestHandler{
	
	private String url;
	/**
	 * 本次备份的总数
	 */
	private int totalCount;
	
	protected boolean success = false;
	
	public SystemAlbumPreBackupRH(String url,int totalCount) {
		this.url = url;
		this.totalCount = totalCount;
	}

	@Override
	protected String pack() {
		// If building the JSON fails, the body is sent as an empty string.
		String data = "";
		try {
			JSONObject json = new JSONObject();
			json.put("totalCount", totalCount);
			data = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	@Override
	protected String getURL() {
		return url;
	}

	@Override
	protected void unpack(String jsonResult) throws JSONException {
		JSONObject json = new JSONObject(jsonResult);
		// A reply missing either key makes unpack throw JSONException before failReason is set.
		success = json.getBoolean("success");
		failReason = json.getString("msg");
	}
}
