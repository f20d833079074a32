/*
 * Holds one server version record parsed from JSON: version code, name, APK url, update log lines
 * and a time value.
 */
package com.android.opo.upgrade;

import com.android.opo.OPONode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionInfo extends OPONode {

	public int code;
	public String name;
	public String url; // apk下载路径
	public String[] logs; // 更新日志
	public int time;
	
	@Override
	public void set(JSONObject jsonObj) throws JSONException {
		// Each getInt or getString throws JSONException when its key is missing, so all five keys
		// are required.
		code = jsonObj.getInt("code");
		name = jsonObj.getString("name");
		url = jsonObj.getString("url");
		time = jsonObj.getInt("time");
		JSONArray jsonArray = jsonObj.getJSONArray("logs");
		// Log entries keep their array order.
		logs = new String[jsonArray.length()];
		for(int i=0;i<jsonArray.length();i++) {
			logs[i] = jsonArray.getString(i);
		}
	}
	
	@Override
	public JSONObject toJSON() throws JSONException {
		// Adds nothing to the parent's output, so these fields are not written back to JSON.
		return super.toJSON();
	}
	
}
