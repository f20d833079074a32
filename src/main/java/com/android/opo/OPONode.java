/*
 * Base class for JSON beans: subclasses override set and toJSON, which otherwise do nothing and
 * return null.
 */
package com.android.opo;

import com.android.opo.util.IConstants;

import org.json.JSONException;
import org.json.JSONObject;

//bean基类
public class OPONode implements IConstants{
	public JSONObject toJSON() throws JSONException {
		return null;
	}
	
	public void set(JSONObject jsonObj) throws JSONException {
		
	}
	
	/**
	 * Each getter returns a default of "", 0 or 0.0 when the key is missing or holds JSON null.
	 */
	protected String getString(JSONObject jsonObj, String key)
			throws JSONException{
		String str = "";
		if(!jsonObj.isNull(key)){
			str = jsonObj.getString(key);
		}
		return str;
	}
	
	protected int getInt(JSONObject jsonObj, String key) throws JSONException{
		int value = 0;
		if(!jsonObj.isNull(key)){
			value = jsonObj.getInt(key);
		}
		return value;
	}
	
	protected double getDouble(JSONObject jsonObj, String key) throws JSONException{
		double value = 0;
		if(!jsonObj.isNull(key)){
			value = jsonObj.getDouble(key);
		}
		return value;
	}
}
