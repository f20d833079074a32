package com.android.opo.message;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptInvitateRH extends RequestHandler {

	private String msgId;
	private boolean isAccept;

	public AcceptInvitateRH(BaseActivity act, String msgId, boolean isAccept) {
		super(act);
		this.msgId = msgId;
		this.isAccept = isAccept;
		String token = UserMgr.get().uInfo.token;
		mapHeader.put("token", token);
	}

	@Override
	protected String pack() {
		JSONObject jsonObj;
		String pack = "";
		try {
			jsonObj = new JSONObject();
			jsonObj.put("isAccept", isAccept);
			pack = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pack;
	}

	@Override
	protected String getURL() {
		return String.format("http://api.server.example/opoAPI/msgs/%s/invitation?cid=1", msgId);
	}

	@Override
	protected void unpack(String result) throws JSONException {
	}

}
