/*
 * Holds one connection record read from JSON and written back with the same keys.
 */
package com.android.opo.connect;

import com.android.opo.OPONode;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectInfo extends OPONode {
	public int type;
	public String name;
	public String time;
	public String mac;
	
	@Override
	public void set(JSONObject obj) throws JSONException {
		type = obj.getInt("type");
		name = obj.getString("name");
		time = obj.getString("time");
		// clientMac is optional; when it is absent or JSON null, mac keeps its prior value.
		if (!obj.isNull("clientMac")) {
			mac = obj.getString("clientMac");
		}
	}

	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("type", type);
			obj.put("name", name);
			obj.put("time", time);
			// org.json drops the key for a null mac, so such records serialize without clientMac.
			obj.put("clientMac", mac);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}
	
}
