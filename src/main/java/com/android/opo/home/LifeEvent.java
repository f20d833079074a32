/*
 * Models one time-record entry. set fills it from a server JSON object and toJSON writes it back
 * with the same nested loc and pic objects. The constructor marks it as type 1, and the caller may
 * change type afterwards.
 */
package com.android.opo.home;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: LifeEvent
 * @Description: 时光记实体类
 */
public class LifeEvent extends Event {
	private static final long serialVersionUID = 1L;
	public String locationName = ""; // 拍摄地点
	public int locationLng; // 地点Lng
	public int locationLat; // 地点Lat
	public int photoNum; // 事件中照片个数
	public int color; // 颜色，1-4
	public int createTime; // 时光记创建时间

	public LifeEvent() {
		type = TYPE_ONE_LIFE;
	}

	@Override
	public void set(JSONObject json) throws JSONException {

		// eventId, eventName, color, loc and pic are required, so a missing one throws
		// JSONException. desc is optional and keeps its current value, empty by default, when
		// absent or null.
		id = json.getString("eventId");
		name = json.getString("eventName");
		color = json.getInt("color");

		if (!json.isNull("desc")) {
			desc = json.getString("desc");
		}

		JSONObject locJson = json.getJSONObject("loc");
		locationName = locJson.getString("name");
		locationLng = locJson.getInt("lng");
		locationLat = locJson.getInt("lat");

		// time and createTime both come from the time key; createTime is read through the
		// inherited getInt helper instead of the direct getter.
		time = json.getInt("time");
		createTime = getInt(json, "time");
		photoNum = getInt(json, "count");
		JSONObject picJson = json.getJSONObject("pic");
		picURL = picJson.getString("url");
		picFileId = picJson.getString("fileId");

	}

	@Override
	public JSONObject toJSON() throws JSONException {

		JSONObject jsonObj = new JSONObject();
		jsonObj.put("eventId", id);
		jsonObj.put("eventName", name);
		// desc is always written, as an empty string when none was received.
		jsonObj.put("desc", desc);
		// type is written out, but set never reads it back, so after a round trip type comes from
		// the constructor default or from the caller.
		jsonObj.put("type", type);
		jsonObj.put("time", time);
		jsonObj.put("createTime", createTime);
		jsonObj.put("count", photoNum);
		jsonObj.put("color", color);

		JSONObject locJson = new JSONObject();
		locJson.put("name", locationName);
		locJson.put("lng", locationLng);
		locJson.put("lat", locationLat);
		jsonObj.put("loc", locJson);

		JSONObject picJson = new JSONObject();
		picJson.put("url", picURL);
		picJson.put("fileId", picFileId);
		jsonObj.put("pic", picJson);

		return jsonObj;
	}

	@Override
	public String toString() {
		return "LifeEvent [locationName=" + locationName + ", locationLng="
				+ locationLng + ", locationLat=" + locationLat + ", id=" + id
				+ ", name=" + name + ", type=" + type + ", time=" + time
				+ ", picURL=" + picURL + ", picFileId=" + picFileId + ", desc="
				+ desc + "]";
	}

}
