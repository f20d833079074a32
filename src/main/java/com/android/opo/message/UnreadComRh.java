/*
 * GET handler, sent with the user token, that reads three unread counts from one JSON reply: album
 * messages, system messages and album notices.
 */
package com.android.opo.message;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;
import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取消息列表中未读、评论、通知消息
 */
public class UnreadComRh extends RequestHandler{
	
	public int albumMsgs;
	public int albumNoticeMsgs;
	public int sysMsgs;

	public UnreadComRh(BaseActivity act) {
		super(act);
		mapHeader.put("token", UserMgr.get().uInfo.token);
	}

	@Override
	protected int getHttpMothod() {
		return Request.Method.GET;
	}

	@Override
	protected String getURL() {
		return "http://api.example/opoAPI//v2/msgs/main";
	}

	@Override
	protected void unpack(String result) throws JSONException {
		// getInt throws JSONException when a count is missing or not a number, leaving the fields
		// after that one unset.
		JSONObject object = new JSONObject(result);
		albumMsgs = object.getInt("albumMsgs");
		sysMsgs = object.getInt("sysMsgs");
		albumNoticeMsgs = object.getInt("albumNoticeMsgs");
	}

}
