/*
 * GETs the app info and keeps its "wechat" and "weibo" strings for the caller to read after the
 * response; a missing key makes unpack throw JSONException.
 */
package com.android.opo.setting;

import com.android.opo.BaseActivity;
import com.android.opo.net.RequestHandler;
import com.android.volley.Request.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatRH extends RequestHandler{
	public String wechat;
	public String weibo;

	public WechatRH(BaseActivity act){
		super(act);
	}
	@Override
	protected int getHttpMothod() {
		return Method.GET;
	}

	@Override
	protected String getURL() {
		return "http://opo.example/opoAPI/v2/app/info";
	}

	@Override
	protected void unpack(String result) throws JSONException {
		JSONObject object = new JSONObject(result);
		wechat=object.getString("wechat");
		weibo=object.getString("weibo");
	}
}
