/*
 * Request handler that GETs one document's details by type and id, sending the token and the given
 * userId as headers. It parses the reply into photoDetail, which exists from construction, so
 * callers read it once the response arrives. Malformed JSON surfaces as a JSONException from
 * unpack.
 */
package com.android.opo.gallery;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;
import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoDetailsRH extends RequestHandler {

	private String id;
	private int type;
	public PhotoDetails photoDetail;
	public PhotoDetailsRH(BaseActivity act,String id,int type, String userId) {
		super(act);
		this.id = id;
		this.type = type;
		mapHeader.put("token", UserMgr.get().uInfo.token);
		mapHeader.put("userId", userId);
		photoDetail = new PhotoDetails();
	}

	@Override
	protected String getURL() {
		return String.format("http://opo.example/opoAPI/docs/%d/%s/details", type,id);
	}
	@Override
	protected int getHttpMothod() {
		return Request.Method.GET;
	}
	@Override
	protected void unpack(String result) throws JSONException {
		JSONObject jsonObj = new JSONObject(result);
		photoDetail.set(jsonObj);
	}
}
