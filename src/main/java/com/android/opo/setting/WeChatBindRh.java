/*
 * Binds a WeChat account to the signed-in user. It POSTs the openid, access token and push token
 * as JSON, with the user's current token as a header. It then copies the returned session, upload
 * and key fields into public fields for the caller to read once the request completes.
 */
package com.android.opo.setting;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;
import com.android.volley.Request.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatBindRh extends RequestHandler{
	
	public String token="";//令牌
	public boolean newUser;
	public String uploadToken;
	public String uploadKey;
	public String downLoadURL;
	public String refreshToken;
	public int tid;
	public String key;
	private String pushToken;
	private String accessToken;
	private String openId;
	public WeChatBindRh(BaseActivity act,String accessToken,String openId,String pushToken) {
		super(act);
		this.accessToken = accessToken;
		this.openId = openId;
		this.pushToken = pushToken;
		// The header token is read once, when the handler is built.
		mapHeader.put("token", UserMgr.get().uInfo.token);
	}

	@Override
	protected String pack() {
		String ret= "";
		try {
			JSONObject json = new JSONObject();
			json.put("openid", openId);
			json.put("accessToken", accessToken);
			json.put("pushToken", pushToken);
			json.put("clientType", 0);
			ret =json.toString(); 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret ;
	}

	@Override
	protected int getHttpMothod() {
		return Method.POST;
	}

	@Override
	protected String getURL() {
		return "https://opo.example/opoAPI/self/wechat/bind";
	}

	@Override
	protected void unpack(String result) throws JSONException {
		 // Every key is required; a missing one throws JSONException and leaves the later fields
		 // unset. uploadKey comes from "url" and refreshToken from "refleshToken".
		 JSONObject json = new JSONObject(result);
		 this.token = json.getString("token");
		 this.newUser = json.getBoolean("newUser");
		 this.uploadToken = json.getString("uploadToken");
		 this.downLoadURL = json.getString("downloadUrl");
		 this.uploadKey = json.getString("url");
		 this.refreshToken = json.getString("refleshToken");
		 this.tid = json.getInt("tid");
		 this.key = json.getString("key");
	}
}
