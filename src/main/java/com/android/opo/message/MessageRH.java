/*
 * Request handler that fetches one page of messages with a GET carrying the user token. It parses
 * the reply into Message objects plus the timeE cursor, which MessageCtrl keeps to request the
 * next, older page.
 */
package com.android.opo.message;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageRH extends RequestHandler{

    private int time;
    private int limit;
    /**
     * Filled by unpack with the end time of the returned page.
     */
    public int timeE;
    public List<Message> lstMsg;

    public MessageRH(BaseActivity act, int time, int limit) {
        super(act);
        this.time = time;
        this.limit = limit;
        String token = UserMgr.get().uInfo.token;
        mapHeader.put("token", token);
    }

    @Override
    protected int getHttpMothod() {
        return Request.Method.GET;
    }

    @Override
    protected String getURL() {
        String url = String.format("http://api.example/opoAPI/msgs?timeS=%d&limit=%d", time, limit);
        return url;
    }

    @Override
    protected void unpack(String result) throws JSONException {
        JSONObject jsonObj = new JSONObject(result);
        timeE = jsonObj.getInt("timeE");
        lstMsg = new ArrayList<Message>();
        JSONArray array = jsonObj.getJSONArray("msgs");
        for(int i=0; i<array.length(); i++){
            Message msg;
            JSONObject json = array.getJSONObject(i);
            int type = json.getInt("msgType");
            // msgType 1 builds a SystemMsg, and any other value, including unknown ones, builds an
            // InviteMsg; either object then reads its own fields in set.
            if(type == 1){
                msg = new SystemMsg();
            }else{
                msg = new InviteMsg();
            }
            msg.set(json);
            lstMsg.add(msg);
        }
    }

}
