/*
 * Uploads a finished slide to its owning album or event. pack builds the request body from the
 * event's location and the slide's own JSON; getURL picks the endpoint from the event type; unpack
 * keeps the raw response object in resultJSON for the caller.
 */
package com.android.opo.slides;

import android.util.Log;

import com.android.opo.BaseActivity;
import com.android.opo.home.Event;
import com.android.opo.home.LifeEvent;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SlideUploadRH extends RequestHandler {
	private static String TAG = SlideUploadRH.class.getSimpleName();
	public JSONObject resultJSON;
	private Slide slide;
	private Event event;
	public SlideUploadRH(BaseActivity act, Event event, Slide slide) {
		super(act);
		this.event = event;
		this.slide = slide;
		String token = UserMgr.get().uInfo.token;
		mapHeader.put("token", token);
	}

	@Override
	protected String pack() {
		String val = "";
		try {
			JSONObject slidesJSON = new JSONObject();
			// The time field is always sent as 0.
			slidesJSON.put("time", 0);
			//经纬度提交
			JSONObject loc = new JSONObject();
			int lat = 0;
			int lng = 0;
			String locName = "";
			// Only a LifeEvent carries a location; other events send an empty name with lat and
			// lng of 0.
			if(event instanceof LifeEvent){
				LifeEvent lEvent = (LifeEvent)event;
				locName = lEvent.locationName;
				lat = lEvent.locationLat;
				lng = lEvent.locationLng;
			}
			loc.put("name", locName);
			loc.put("lat", lat);
			loc.put("lng", lng);
			slidesJSON.put("loc", loc);
			slidesJSON.put("slides", slide.toJSON());
			val = slidesJSON.toString();
			Log.d(TAG, "pack:"+val);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return val;
	}
	
	@Override
	protected String getURL() {
		String url = "";
		//类型2为相册
		if(event.type == 2){
			// The event id goes into the path, so the same slide body goes to either endpoint.
			url = String.format("http://api.example/opoAPI/albums/%s/slides", event.id);
		}else {
			url = String.format("http://api.example/opoAPI/events/%s/slides", event.id);
		}
		return url;
	}

	@Override
	protected void unpack(String rspStr) throws JSONException {
		resultJSON = new JSONObject(rspStr);
	}
	
}
