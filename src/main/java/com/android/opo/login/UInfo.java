/*
 * User profile record, filled from server JSON by set and written back out by toJSON. UInfoRH
 * creates it, the login screens add credentials, and UserMgr.login receives it. toJSON writes the
 * same key names that set reads, including pw, token and refleshToken, so the two must be changed
 * together.
 */
package com.android.opo.login;

import com.android.opo.OPONode;
import com.android.opo.home.Picture;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UInfo extends OPONode implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public int bDay;
	public int sex;
	/**
	 * Defaults to true, and set resets it to true when the key is absent or null.
	 */
	public boolean lifePublic = true;
	public int loginType;
	public String trdNickName;
	public boolean pwInit;
	
	public Picture header = new Picture();
	
	public List<String[]> albumRecent;
	public List<String[]> lifeRecent;
	
	public int docNum;
	public int friendNum;
	
	/**
	 * 请注意，这不是userId。
	 */
	public String incrId;
	
	public String userId;
	public String mobile;
    public String password;
    public String token;
    public String refreshToken;
    /**
     * Seconds since the epoch at which the tokens were last stored, as written by the login
     * screens.
     */
    public int refreshTime;
    /**
     * set copies this from refreshTime.
     */
    public int refreshTimeKey;
    public String email;
    public String key;
    public int tid;
    public String bgFileId;
    public String bgURL;
    public String authId;
    public String alias;

	@Override
	public void set(JSONObject json) throws JSONException {
		// Keys read with json.get* throw JSONException when absent, which aborts the whole parse;
		// the rest go through the inherited getString and getInt helpers.
		name = json.getString("name");
		bDay = json.getInt("bDay");
		sex = json.getInt("sex");
		mobile = json.getString("mobile");
		loginType = json.getInt("loginType");
		trdNickName = getString(json, "trdNickName");
		pwInit = json.getBoolean("pwdInit");
		// header keeps its initial empty Picture when head is absent or null.
		if(!json.isNull("head")) {
			header.set(json.getJSONObject("head"));
		}
		if (!json.isNull("key")) {
		    key = json.getString("key");
		    tid = json.getInt("tid");
		}
		
		docNum = json.getInt("docNum");
		friendNum = json.getInt("friends");
		userId = getString(json, "userId");
		token = getString(json, "token");
		password = getString(json, "pw");
		incrId = getString(json, "incrId");
		refreshToken = getString(json, "refleshToken");
		refreshTime = getInt(json, "refresh_time");
		refreshTimeKey = refreshTime;
		key = getString(json, "key");
		tid = getInt(json, "tid");
		authId = getString(json, "authId");
		
		// A missing or null lifePublic is treated as public.
		if(json.isNull("lifePublic")){
			lifePublic = true;
		} else {
			lifePublic = json.getBoolean("lifePublic");
		}
		if (!json.isNull("bg")) {
		    JSONObject bgJSON = json.getJSONObject("bg");
		    bgURL = getString(bgJSON, "url");
		    bgFileId = getString(bgJSON, "fileId");
        }
	}
	
	@Override
	public JSONObject toJSON() throws JSONException{
		JSONObject json = new JSONObject();
		json.put("name", name);
		json.put("bDay", bDay);
		json.put("sex", sex);
		json.put("lifePublic", lifePublic);
		json.put("loginType", loginType);
		json.put("trdNickName", trdNickName);
		json.put("pwdInit", pwInit);
		
		// header is initialised at declaration and set never replaces it, so a head object is
		// always written.
		json.put("head", header.toJSON());
		
		json.put("docNum", docNum);
		json.put("friends", friendNum);
		
		json.put("userId", userId);
		json.put("mobile", mobile);
		json.put("pw", password);
		json.put("token", token);
		json.put("refleshToken", refreshToken);
		json.put("incrId", incrId);
		json.put("refresh_time", refreshTime);
		json.put("authId", authId);
		json.put("key", key);
		json.put("tid", tid);

		// bg is always written, even when both of its fields are null.
		JSONObject bgJSON = new JSONObject();
		bgJSON.put("url", bgURL);
		bgJSON.put("fileId", bgFileId);
		json.put("bg", bgJSON);

		return json;
	}
}
