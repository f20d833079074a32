/*
 * Request handler that sends an event's new name, time and description as a JSON body to that
 * event's info URL, with the user's token in the header. It parses nothing from the reply, so
 * callers judge the outcome only by the inherited failReason.
 */
package com.android.opo.list;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeEventSettingRH extends RequestHandler
{
    private String id, name, desc;
    private int time;
    
    public LifeEventSettingRH(BaseActivity act, String id, int time, String name, String desc)
    {
        super(act);
        // The token is read once, at construction.
        mapHeader.put("token", UserMgr.get().uInfo.token);
        this.id = id;
        this.time = time;
        this.name = name;
        this.desc = desc;
    }
    
    @Override
    protected String getURL()
    {
        return String.format("https://api.example/opoAPI/events/%s/info", id);
    }

    @Override
    protected String pack()
    {
        // If building the JSON throws, the body sent stays empty.
        String pack = "";
        try
        {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("name", name);
            jsonObj.put("time", time);
            jsonObj.put("desc", desc);
            pack = jsonObj.toString();
        }
        catch (JSONException e){}
        return pack;
    }

    @Override
    protected void unpack(String result) throws JSONException
    {
        
    }
}
