/*
 * Posts totalCount, position, count and type as one JSON object to the given URL, and reads
 * success and msg from the reply.
 */
package com.android.opo.connect;

import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知PC端当前的恢复进度
 */
public class RefreshRestoreProgressRH extends RequestHandler{
	
	private String url;
	private int totalCount;//本次恢复的总数
	private int position;//本次恢复的位置
	private int count;//已恢复的数量
	private int type;
	
	/**
	 * Stays false until a reply has been unpacked.
	 */
	public boolean success = false;
	
	public RefreshRestoreProgressRH(String url,int totalCount,int position,int count,int type) {
		this.url = url;
		this.totalCount = totalCount;
		this.position = position;
		this.count = count;
		this.type = type;
	}

	@Override
	protected String getURL() {
		return url;
	}

	@Override
	protected String pack() {
		String data = "";
		try {
			JSONObject json = new JSONObject();
			json.put("totalCount", totalCount);
			json.put("position", position);
			json.put("count", count);
			json.put("type", type);
			data = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	@Override
	protected void unpack(String jsonResult) throws JSONException {
		JSONObject json = new JSONObject(jsonResult);
		success = json.getBoolean("success");
		// failReason is read from the msg key through the base class getString helper.
		failReason = getString(json, "msg");
	}
}
