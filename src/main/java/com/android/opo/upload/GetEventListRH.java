/*
 * Requests the user's life events with a token-authenticated GET and parses the reply into public
 * results. These are the end time timeE, the events in reply order, and each event's pictures
 * keyed by event id. Callers set the query at construction and read these fields after the request
 * completes.
 */
package com.android.opo.upload;

import com.android.opo.BaseActivity;
import com.android.opo.home.LifeEvent;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;
import com.android.volley.Request.Method;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetEventListRH extends RequestHandler
{
    public int timeE;
    /**
     * Results accumulate: neither this list nor mapIdPics is cleared, so a second unpack on the
     * same instance appends to them.
     */
    public List<LifeEvent> lstEvents = new ArrayList<LifeEvent>();
    public Map<String, List<String[]>> mapIdPics = new HashMap<String, List<String[]>>();
    
    private int time;
    private int limit;
    private boolean needDocNum;

    public GetEventListRH(BaseActivity act, int time, int limit, boolean needDocNum)
    {
        super(act);
        
        this.time = time;
        this.limit = limit;
        this.needDocNum = needDocNum;
        
        String token = UserMgr.get().uInfo.token;
        mapHeader.put("token", token);
    }

    @Override
    protected String getURL()
    {
        // %b writes needDocNum as true or false.
        return String.format("http://api.example/opoAPI/events?timeS=%d&limit=%d&needDocNum=%b", time, limit, needDocNum);
    }
    
    @Override
    protected int getHttpMothod()
    {
        return Method.GET;
    }
    
    @Override
    protected void unpack(String result) throws JSONException
    {
        JSONObject jsonObj = new JSONObject(result);
        // Any missing or mistyped key makes these getters throw JSONException, leaving the lists
        // with only the events parsed so far.
        timeE = jsonObj.getInt("timeE");
        JSONArray array = jsonObj.getJSONArray("list");
        for (int i = 0; i < array.length(); i++)
        {
            LifeEvent event = new LifeEvent();
            JSONObject item = array.getJSONObject(i);
            event.id = item.getString("eventId");
            event.name = item.getString("eventName");
            event.desc = item.getString("desc");
            event.createTime = item.getInt("time");
            event.color = item.getInt("color");
            
            lstEvents.add(event);
            
            JSONArray picArray = item.getJSONArray("pics");
            for(int j = 0; j < picArray.length(); j++)
            {
                JSONObject picItem = picArray.getJSONObject(j);
                
                String url = picItem.getString("url");
                String fileId = picItem.getString("fileId");
                
                // An event's list is created on its first picture. An event with no pictures
                // therefore has no entry, and mapIdPics.get returns null for it.
                if(!mapIdPics.containsKey(event.id))
                {
                    mapIdPics.put(event.id, new ArrayList<String[]>());
                }
                // Each picture is a two-element array: index 0 holds the url and index 1 the
                // fileId.
                mapIdPics.get(event.id).add(new String[]
                { url, fileId });
            }
        }
    }
}
