/*
 * Fetches a user's slide configuration for one document with a token-authenticated GET, and parses
 * the JSON reply into the public slide field. That field stays null until unpack succeeds.
 */
package com.android.opo.slides;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;
import com.android.volley.Request.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSlideConfRH extends RequestHandler
{
    public Slide slide;
    private int type;
    private String docId;
    
    public UserSlideConfRH(BaseActivity act, int type, String docId)
    {
        super(act);
        
        String token = UserMgr.get().uInfo.token;
        mapHeader.put("token", token);
        
        this.type = type;
        this.docId = docId;
    }
    
    @Override
    protected String getURL()
    {
        // Type 3 is sent as 1. The field itself is rewritten, so any later read of type also sees
        // 1.
        if(type == 3)
        {
            type = 1;
        }
        
        return String.format("http://api.example/opoAPI/slides/docs/%d/%s", type, docId);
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
        slide = new Slide();
        slide.set(jsonObj);
    }
}
