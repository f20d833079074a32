/*
 * Sends the PC an old and new file id pair after a restored file was saved at a different path.
 * The reply's success and msg fill success and the inherited failReason.
 */
package com.android.opo.connect;

import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新系统相册索引文件路径
 */
public class SystemAlbumRefreshFileIdRH extends RequestHandler{
	
	private String url;
	private String oldFileId;
	private String newFileId;
	
	public boolean success;
	
	public SystemAlbumRefreshFileIdRH(String url,String oldFileId,String newFileId) {
		this.url = url;
		this.oldFileId = oldFileId;
		this.newFileId = newFileId;
	}

	@Override
	protected String getURL() {
		return url;
	}

	@Override
	protected String pack() {
		// Stays empty if building the JSON fails, so the request then carries no pair.
		String pack = "";
		try {
			JSONObject json = new JSONObject();
			json.put("oldFileId", oldFileId);
			json.put("newFileId", newFileId);
			pack = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pack;
	}

	@Override
	protected void unpack(String jsonResult) throws JSONException {
		JSONObject json = new JSONObject(jsonResult);
		success = json.getBoolean("success");
		// Like success, this key must be present, or unpack throws JSONException.
		failReason = json.getString("msg");
	}
}
