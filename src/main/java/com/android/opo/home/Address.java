/*
 * Holds a place's name, coordinates and address parts, and converts them to and from JSON through
 * the OPONode helpers. set and toJSON carry name, lat, lng, city, district and street. setData
 * reads a different shape, in which the street comes from "address".
 */
package com.android.opo.home;

import android.text.TextUtils;

import com.android.opo.OPONode;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Address extends OPONode implements Serializable {

	public String name = "";
	
	public double lat = 0;
	
	public double lng = 0;

	public String city;

	public String district;

	public String street;

	public String tourist;
	
	public List<Poi> pois;
	
	public String province;

	@Override
	public void set(JSONObject jo) throws JSONException {
		name = getString(jo, "name");
		lat = getDouble(jo, "lat");
		lng = getDouble(jo, "lng");
		city= getString(jo, "city");
		district= getString(jo, "district");
		street= getString(jo, "street");
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("name", name);
		jo.put("lat", lat);
		jo.put("lng", lng);
		// Empty or null address parts are left out of the output rather than written as empty
		// values.
		if(!TextUtils.isEmpty(city))
			jo.put("city", city);
		if(!TextUtils.isEmpty(district))
			jo.put("district", district);
		if(!TextUtils.isEmpty(street))
			jo.put("street", street);
		return jo;
	}

	public void setData(JSONObject jo) {
		try {
			name= getString(jo, "name");
			// In this shape lat, lng, city and district keep their previous values; a
			// JSONException is only printed, and fields read before it stay updated.
			street=getString(jo, "address");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
