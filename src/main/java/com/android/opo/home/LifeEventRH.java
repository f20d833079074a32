/*
 * Fetches one page of time records for the home list: the current user's own records, or another
 * user's when a userId is given. The constructor fixes the paging time, order and image size.
 * getURL builds the query from them, and unpack parses timeS, timeE and each list item into a
 * LifeEvent appended to lstLifeEvent, stamped with the chosen type.
 */
package com.android.opo.home;

import android.graphics.Point;
import android.text.TextUtils;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: LifeEventRH
 * @Description: 获取主页home时光记
 */
public class LifeEventRH extends RequestHandler {

    private int type = LifeEvent.TYPE_ONE_LIFE;

    private int time;
    
    private String order;
    
    private Point size; // 显示图片的大小

    public int timeS; // 第一个文档的时间

    public int timeE; // 最后一个文档的时间

    public List<LifeEvent> lstLifeEvent; // 时光记集合

    public LifeEventRH(BaseActivity act, int pTime, String pOrder, String userId, Point pSize) {
        super(act);
        mapHeader.put("token", UserMgr.get().uInfo.token);
        mapHeader.put("userId", userId);
        
        // 指定了用户时获取的是他人的时光记
        if (!TextUtils.isEmpty(userId)) {
            type = LifeEvent.TYPE_ONE_LIFE_OTHERS;
        }
        time = pTime;
        size = pSize;
        order = pOrder;

        // The list is created once and only appended to, so unpacking a second reply adds to the
        // items already held.
        lstLifeEvent = new ArrayList<LifeEvent>();
    }

    @Override
    protected String getURL() {
        // Always asks for 8 items. size must be set, or reading size.x throws.
        String url = String.format(
                "https://api.service.example/opoAPI/events/main?mode=3&time=%d&limit=%d&order=%s&width=%d&height=%d",
                time, 8, order, size.x, size.y);
        return url;
    }
    
    @Override
	protected int getHttpMothod() {
		return 0;
	}

    @Override
    protected void unpack(String result) throws JSONException {
        JSONObject jsonObj = new JSONObject(result);
        timeS = jsonObj.getInt("timeS");
        timeE = jsonObj.getInt("timeE");
        JSONArray array = jsonObj.getJSONArray("list");
        for (int i = 0; i < array.length(); i++) {
            LifeEvent event = new LifeEvent();
            // type is assigned before set because set does not touch it, so each item keeps the
            // own-or-others type chosen in the constructor.
            event.type = type;
            event.set(array.getJSONObject(i));
            // Appends the requested size to the file id, e.g. fileId abc with size 400 by 300
            // becomes abc_400*300, so each display size gets its own cache entry.
            event.picFileId += "_" + size.x + "*" + size.y; // 按显示尺寸区分缓存
            lstLifeEvent.add(event);
        }
    }
}
