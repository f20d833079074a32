/*
 * Fetches the signed-in user's album list with a GET whose width and height come from the size
 * point, sending the user's token as a header. unpack turns each albumDoc entry into a MetreEvent
 * and appends the requested size to its file id.
 */
package com.android.opo.home;

import android.graphics.Point;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;
import com.android.volley.Request.Method;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取米列表数据ReqestHandle
 **/
public class MetreEventRH extends RequestHandler {
    private int time;// 起始时间
    private String order;// 排序方式<desc 降序 | asc 升序>
    private Point size;

    public int timeS;
    public int timeE;
    public List<MetreEvent> lstMetreEvent;

    /**
     * 获取米列表数据
     */
    public MetreEventRH(BaseActivity act, int time, String order, Point size) {
        super(act);
        this.time = time;
        this.order = order;
        this.size = size;
        // UserMgr must already hold a signed-in user, because the token is read here at
        // construction.
        mapHeader.put("token", UserMgr.get().uInfo.token);
        lstMetreEvent = new ArrayList<MetreEvent>();
    }

    @Override
    protected String getURL() {
        return String
                .format("https://opo.example/opoAPI/albums/main?mode=3&width=%d&height=%d",
                        size.x, size.y);
    }

    @Override
    protected int getHttpMothod() {
        return Method.GET;
    }

    @Override
    protected void unpack(String result) throws JSONException {
        JSONObject jb = new JSONObject(result);

        // A missing albumDoc throws; an entry that fails to parse throws after the earlier entries
        // were already added.
        JSONArray array = jb.getJSONArray("albumDoc");
        for (int i = 0; i < array.length(); i++) {
            MetreEvent event = new MetreEvent();
            event.set(array.getJSONObject(i));
            // E.g. a size of 300 by 300 turns fileId abc into abc_300*300.
            event.picFileId = event.picFileId + "_" + size.x + "*" + size.y;
            lstMetreEvent.add(event);
        }
    }
}
