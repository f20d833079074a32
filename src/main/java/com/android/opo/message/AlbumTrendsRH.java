package com.android.opo.message;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;
import com.android.volley.Request.Method;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumTrendsRH extends RequestHandler {

	public int time;
	public ArrayList<AlbumNotice> lstNotice;
	public int next;

	public AlbumTrendsRH(BaseActivity act, int time, int next) {
		super(act);
		lstNotice = new ArrayList<AlbumNotice>();
		mapHeader.put("token", UserMgr.get().uInfo.token);
		this.time = time;
		this.next = next;
	}

	@Override
	protected String getURL() {
		return String
				.format("http://api.server.example/opoAPI/v2/msgs/albumnotice?next=%d&time=%d",
						next, time);
	}

	@Override
	protected int getHttpMothod() {
		return Method.GET;
	}

	@Override
	protected void unpack(String result) throws JSONException {

		JSONObject jsonObj = new JSONObject(result);
		time = jsonObj.getInt("timeE");

		if (!jsonObj.isNull("albumNotice")) {
			JSONArray array = jsonObj.getJSONArray("albumNotice");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				AlbumNotice notice = new AlbumNotice();
				notice.set(item);
				lstNotice.add(notice);
			}
		}

	}

}
