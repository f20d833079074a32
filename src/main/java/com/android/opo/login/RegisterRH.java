/*
 * Registration request: pack serialises the mobile, password, verification code and push token
 * into a JSON body. unpack reads the new account's userId, token, name, bDay, sex and refleshToken
 * from the reply.
 */
package com.android.opo.login;

import com.android.opo.BaseActivity;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRH extends RequestHandler {
	private String mobile;
	private String pw;
	private String code;
	private String pushToken;
	public String refreshToken;
	public String token;
	public String userId;
	public String name;
	public int bDay;
	public int sex;

	public RegisterRH(BaseActivity act, String mobile, String pw, String code,
			String pushToken) {
		super(act);
		this.mobile = mobile;
		this.pw = pw;
		this.code = code;
		this.pushToken = pushToken;
	}

	@Override
	protected String getURL() {
		return "http://api.example/service/self/registration?cid=1";
	}

	@Override
	protected String pack() {
		String pack = "";
		try {
			JSONObject obj = new JSONObject();
			obj.put("mobile", mobile);
			obj.put("pw", pw);
			obj.put("code", code);
			obj.put("pushToken", pushToken);
			// bDay and clientType are always sent as 0, whatever the constructor received.
			obj.put("bDay", 0);
			obj.put("clientType", 0);
			pack = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return pack;
	}

	@Override
	protected void unpack(String result) throws JSONException {
		JSONObject jsonObj = new JSONObject(result);
		// Every key is read with a required getter, so a reply missing any of them throws
		// JSONException out of unpack.
		this.userId = jsonObj.getString("userId");
		this.token = jsonObj.getString("token");
		this.name = jsonObj.getString("name");
		this.bDay = jsonObj.getInt("bDay");
		this.sex = jsonObj.getInt("sex");
		this.refreshToken = jsonObj.getString("refleshToken");
	}
}
