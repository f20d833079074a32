/*
 * Asks a weather service for the current weather of a city with a GET request and keeps the
 * condition code. Unlike the other handlers here, it adds no token header. unpack reads the first
 * entry of the HeWeather5 array and stores either the code or, when the status is not ok, the
 * status as failReason.
 */
package com.android.opo.gallery;

import android.app.Activity;

import com.android.opo.net.RequestHandler;
import com.android.volley.Request.Method;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeFengWeatherRH extends RequestHandler {
	private String city;
	public String code;
	
	public HeFengWeatherRH(Activity act,String city) {
		super(act);
		this.city = city;
	}

	@Override
	protected int getHttpMothod() {
		return Method.GET;
	}

	@Override
	protected String getURL() {
		String result ="";
		try {
			// The 市 character is removed from the city name before UTF-8 encoding. If encoding
			// fails, an empty URL is returned, and getFinalURL passes that same value on.
			String cityE = city.replace("市", "");
			String cityEncode = URLEncoder.encode(cityE, "utf-8");
			result =String.format("https://free-api.heweather.com/v5/weather?city=%s&key=YOUR_HEWEATHER_KEY", cityEncode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	protected void unpack(String result) throws JSONException {
		JSONObject resultJSON = new JSONObject(result);
		JSONArray jsonArray = resultJSON.getJSONArray("HeWeather5");
		resultJSON = jsonArray.getJSONObject(0);
		String status = resultJSON.getString("status");
		if(status.equals("ok")){
			JSONObject nowJSON = resultJSON.getJSONObject("now");
			code = nowJSON.getJSONObject("cond").getString("code");
		}else{
			failReason = status;
		}
	}

	@Override
	protected String getFinalURL() {

		return getURL();
	}

	
}
