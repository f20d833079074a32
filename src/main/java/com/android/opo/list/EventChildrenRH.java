/*
 * Variant of AllLifeEventRH that pages through the documents of one event or album, chosen by
 * type. Type 2 builds the album URL without a docId, reads albumDocList into MetreEventChild
 * entries and leaves nextDocId empty. Any other type uses the event URL with docId, reads
 * eventDocList as LifeEventChild entries and takes nextDocId from the response. Both paths append
 * to the inherited allList and send userId as an extra header.
 */
package com.android.opo.list;

import android.graphics.Point;

import com.android.opo.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventChildrenRH extends AllLifeEventRH
{
	protected Map<String, List<EventChildBase>> mapEventChildren;
	protected List<String> lstKey;
	private String id;
	private int type;
	private int limit;
	/**
	 * Unlike the parent's fixed 18, the page size here is the caller's limit.
	 */
	public EventChildrenRH(BaseActivity act, String token, String id, int time, String order, int type, Point size,
			String userId, int limit, String docId)
	{
		super(act, token, time, order, size, docId);
		this.mapHeader.put("userId", userId);
		this.type = type;
		this.id = id;
		this.time = time;
		this.order = order;
		this.size = size;
		this.limit = limit;
		this.mapEventChildren = new HashMap<String, List<EventChildBase>>();
		this.lstKey = new ArrayList<String>();
	}
	
	@Override
	protected String getURL()
	{
		String url;
		if (this.type == 2)
		{
			url = String.format("http://api.example/opoAPI/albums/%s/docs?mode=3&time=%d&limit=%d&order=%s&width=%d&height=%d",
				this.id, this.time, this.limit, this.order, this.size.x, this.size.y);
		}
		else
		{
			url = String.format("http://api.example/opoAPI/events/%s/docs?mode=3&time=%d&limit=%d&order=%s&width=%d&height=%d&docId=%s",
				this.id, this.time, this.limit, this.order, this.size.x, this.size.y, this.docId);
		}
		return url;
	}
	
	private void lifeEventChildParser(JSONObject jsonObj) throws JSONException
	{
		JSONArray array = jsonObj.getJSONArray("eventDocList");
		for (int i=0;i<array.length();i++)
		{
			EventChildBase child = new LifeEventChild();
			child.set(array.getJSONObject(i));
			child.picFileId = child.picFileId + "_" + this.size.x + "*" + this.size.y;
			// The top image asks for twice the thumbnail size: with a 150×150 size, top file id
			// "t1" becomes "t1_300*300".
			child.topPicFileId = child.topPicFileId + "_" + this.size.x*2 + "*" + this.size.y*2;
			allList.add(child);
		}
	}
	
	private void metreEventChildParser(JSONObject jsonObj) throws JSONException
	{
		JSONArray array = jsonObj.getJSONArray("albumDocList");
		for (int i=0;i<array.length();i++)
		{
			EventChildBase child = new MetreEventChild();
			child.set(array.getJSONObject(i));
			child.picFileId = child.picFileId + "_" + this.size.x + "*" + this.size.y;
			child.topPicFileId = child.topPicFileId + "_" + this.size.x*2 + "*" + this.size.y*2;
			allList.add(child);
		}
	}
	
	@Override
	protected void unpack(String result) throws JSONException
	{
		JSONObject jsonObj = new JSONObject(result);
		this.timeS = jsonObj.getInt("timeS");
		this.timeE = jsonObj.getInt("timeE");
		this.name = jsonObj.getString("name");
		if (this.type == 2)
		{
			// Album pages carry no next docId, so it is set to the empty string instead of being
			// read.
			this.nextDocId = "";
			this.metreEventChildParser(jsonObj);
		}
		else
		{
			this.nextDocId = jsonObj.getString("nextDocId");
			this.lifeEventChildParser(jsonObj);
		}
	}
}
