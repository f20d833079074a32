/*
 * GET request handler for one page of documents across all life events, starting from a time and a
 * docId, in the given order, with thumbnails sized to size. unpack stores the time range, the name
 * and the next page's docId in public fields, and appends each returned document to allList as a
 * LifeEventChild. EventChildrenRH extends it with its own URL and parsing.
 */
package com.android.opo.list;

import android.graphics.Point;

import com.android.opo.BaseActivity;
import com.android.opo.net.RequestHandler;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllLifeEventRH extends RequestHandler
{
	public int timeS;
	public int timeE;
	public String name;
	public String nextDocId;
	public List<EventChildBase> allList;
	protected int time;
	protected String order;
	protected Point size;
	protected String docId;
	public AllLifeEventRH(BaseActivity act, String token, int time, String order, Point size, String docId)
	{
		super(act);
		this.mapHeader.put("token", token);
		this.time = time;
		this.order = order;
		this.size = size;
		this.docId = docId;
		this.allList = new ArrayList<EventChildBase>();
	}
	
	@Override
	protected int getHttpMothod()
	{
		return Request.Method.GET;
	}
	
	@Override
	protected String getURL()
	{
		// The page size is fixed at 18; width and height come from size.
		return String.format("http://api.example/opoAPI/events/all/docs?time=%d&limit=%d&order=%s&width=%d&height=%d&docId=%s",
				this.time, 18, this.order, this.size.x, this.size.y, this.docId);
	}
	
	@Override
	protected void unpack(String result) throws JSONException
	{
		// Every key read here is required: org.json's getInt, getString and getJSONArray throw
		// JSONException when one is missing.
		JSONObject jsonObj = new JSONObject(result);
		this.timeS = jsonObj.getInt("timeS");
		this.timeE = jsonObj.getInt("timeE");
		this.name = jsonObj.getString("name");
		this.nextDocId = jsonObj.getString("nextDocId");
		JSONArray array = jsonObj.getJSONArray("eventDocList");
		for (int i=0;i<array.length();i++)
		{
			EventChildBase child = new LifeEventChild();
			child.set(array.getJSONObject(i));
			// The requested size is appended to the thumbnail file id; for example, file id "f1"
			// with a 200×300 size becomes "f1_200*300".
			child.picFileId = child.picFileId + "_" + this.size.x + "*" + this.size.y;
			allList.add(child);
		}
	}
}
