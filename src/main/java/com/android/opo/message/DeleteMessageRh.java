package com.android.opo.message;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;

public class DeleteMessageRh extends RequestHandler {

	public DeleteMessageRh(BaseActivity bct) {
		super(bct);
		mapHeader.put("token", UserMgr.get().uInfo.token);
	}

	@Override
	protected String getURL() {
		return "http://api.server.example/opoAPI//v2/msgs/sys";
	}

	@Override
	protected void unpack(String result) throws JSONException {

	}

	protected int getHttpMothod() {
		return 3;
	}
}
