/*
 * Sends a PUT with the user's token header to the album notice endpoint and ignores the reply
 * body.
 */
package com.android.opo.message;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;
import com.android.volley.Request.Method;

import org.json.JSONException;

/**
 * 把相册动态标为已读
 */
public class UpdateAlbumTrendsRH extends RequestHandler {

	public UpdateAlbumTrendsRH(BaseActivity act) {
		super(act);
		// The token is read when the handler is built, not when the request is sent.
		mapHeader.put("token", UserMgr.get().uInfo.token);
	}

	@Override
	protected int getHttpMothod() {
		return Method.PUT;
	}

	@Override
	protected String getURL() {
		return "http://api.server.example/opoAPI/v2/msgs/albumnotice";
	}

	@Override
	protected void unpack(String result) throws JSONException {
	}
}
