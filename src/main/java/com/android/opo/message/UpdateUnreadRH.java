/*
 * Sends a PUT with the user's token header to the unread endpoint, with docOwnType as a query
 * parameter, and ignores the reply body.
 */
package com.android.opo.message;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;
import com.android.volley.Request.Method;

import org.json.JSONException;

/**
 * 把某类未读通知标为已读（docOwnType 2：相册）
 */
public class UpdateUnreadRH extends RequestHandler {

	private int docOwnType;

	public UpdateUnreadRH(BaseActivity act, int docOwnType) {
		super(act);
		this.docOwnType = docOwnType;
		mapHeader.put("token", UserMgr.get().uInfo.token);
	}

	@Override
	protected int getHttpMothod() {
		return Method.PUT;
	}

	@Override
	protected String getURL() {
		// Example: docOwnType 2 ends the URL with docOwnType=2.
		return String.format("http://api.server.example/opoAPI/v2/msgs/unread?docOwnType=%d", docOwnType);
	}

	@Override
	protected void unpack(String result) throws JSONException {
	}
}
