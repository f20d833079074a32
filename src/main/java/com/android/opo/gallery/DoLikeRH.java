/*
 * Sends a like for one document, addressed by its type and id in the URL, with the login token
 * header. It adds no pack of its own and keeps nothing from the reply.
 */
package com.android.opo.gallery;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;

public class DoLikeRH extends RequestHandler {
	private int type;
	private String id;
	public DoLikeRH(BaseActivity act,int type,String id) {
		super(act);
		mapHeader.put("token", UserMgr.get().uInfo.token);
		
		this.type = type;
		this.id = id;
	}

	@Override
	protected String getURL() {
		return String.format("https://api.example/opoAPI/docs/%d/%s/like?cid=1", type,id);
	}

	@Override
	protected void unpack(String result) throws JSONException {
	}

}
