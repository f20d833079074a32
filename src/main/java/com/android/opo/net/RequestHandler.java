package com.android.opo.net;

import android.app.Activity;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//网络请求描述基类：子类给出地址、方法、请求头和包体，并解析应答
public abstract class RequestHandler {
	/**
	 * Java system property naming the server that every request goes to, e.g.
	 * -Dopo.server=http://127.0.0.1:34567. When it is set, a URL keeps its path and query and
	 * takes the setting's scheme, host and port; when it is not, URLs stay as written. A URL whose
	 * host is an IPv4 address (the PC's scanned address) stays as written either way.
	 */
	public static final String SERVER_PROPERTY = "opo.server";

	// 可为null：服务和后台任务中的请求不带Activity
	protected Activity act;
	protected Map<String, String> mapHeader = new HashMap<String, String>();
	// 为空表示成功
	public String failReason = "";
	// 失败时的HTTP状态码
	public int code;

	public RequestHandler() {
	}

	public RequestHandler(Activity act) {
		this.act = act;
	}

	protected String getURL() {
		return "";
	}

	protected String getFinalURL() {
		return getURL();
	}

	protected int getHttpMothod() {
		return Request.Method.POST;
	}

	protected String pack() {
		return "";
	}

	protected abstract void unpack(String result) throws JSONException;

	// 401时调用，failReason已是服务器给出的原因
	protected void handle401() {
	}

	// 非2xx应答：记下状态码和服务器给出的原因，401另交handle401
	void handleError(int statusCode, String body) {
		code = statusCode;
		failReason = "请求失败（" + statusCode + "）";
		try {
			JSONObject jsonObj = new JSONObject(body);
			String msg = getString(jsonObj, "msg");
			if (msg.length() > 0) {
				failReason = msg;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (statusCode == 401) {
			handle401();
		}
	}

	/**
	 * The one place that reads the server setting: every URL the net layer calls passes through
	 * here.
	 */
	public static String getServerURL(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.length() == 0 || url == null) {
			return url;
		}
		int start = url.indexOf("://");
		if (start < 0) {
			return url;
		}
		int end = start + 3;
		while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
			end++;
		}
		// 扫码得到的电脑地址（"ip:port"，GlobalXUtil.getConnectIP）是用户自己给的，不改
		if (url.substring(start + 3, end).matches("[0-9.]+(:[0-9]+)?")) {
			return url;
		}
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + url.substring(end);
	}

	protected String getString(JSONObject jsonObj, String key)
			throws JSONException {
		String str = "";
		if (!jsonObj.isNull(key)) {
			str = jsonObj.getString(key);
		}
		return str;
	}

	protected int getInt(JSONObject jsonObj, String key) throws JSONException {
		int value = 0;
		if (!jsonObj.isNull(key)) {
			value = jsonObj.getInt(key);
		}
		return value;
	}
}
