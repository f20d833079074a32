/*
 * Request handler that sends an album's new name and intro for the album id, with the logged-in
 * user's token as a header.
 */
package com.android.opo.list;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumSettingRH extends RequestHandler
{
	private String id;
	private String name;
	private String desc;
	public AlbumSettingRH(BaseActivity act, String id, String name, String desc)
	{
		super(act);
		this.mapHeader.put("token", UserMgr.get().uInfo.token);
		this.id = id;
		this.name = name;
		this.desc = desc;
	}
	
	@Override
	protected String pack()
	{
		// Builds a JSON object holding name and desc; the empty string is returned if a
		// JSONException is thrown.
		String pack = "";
		JSONObject jsonObj = null;
		try
		{
			jsonObj = new JSONObject();
			jsonObj.put("name", this.name);
			jsonObj.put("desc", this.desc);
			pack = jsonObj.toString();
		}
		catch (JSONException e)
		{
		}
		return pack;
	}
	
	@Override
	protected String getURL()
	{
		return String.format("http://api.example/opoAPI/albums/%s/info", this.id);
	}
	
	/**
	 * The response body is not read; AlbumSettingActivity only checks failReason.
	 */
	@Override
	protected void unpack(String result) throws JSONException
	{
	}
}
