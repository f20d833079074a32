/*
 * Request handler that loads the friend list. The constructor adds the current user's token as a
 * request header. The base class is given method code 0 and the endpoint URL. unpack parses the
 * response as a JSON array and appends one UInfo per element to friendList.
 */
package com.android.opo.selector;

import com.android.opo.BaseActivity;
import com.android.opo.login.UInfo;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the signed-in user's friends. userId, name and, when given, the header are filled on each UInfo.
 */
public class FriendListRH extends RequestHandler {
    
    public List<UInfo> friendList = new ArrayList<UInfo>();
    
    public FriendListRH(BaseActivity act) {
        super(act);
        mapHeader.put("token", UserMgr.get().uInfo.token);
    }

    @Override
    protected int getHttpMothod() {
        return 0;
    }

    @Override
    protected String getURL() {
        return "https://service.example/api/self/friends";
    }

    @Override
    protected void unpack(String result) throws JSONException {
        JSONArray array = new JSONArray(result);
        for(int i = 0; i < array.length(); ++i) {
            JSONObject item = array.getJSONObject(i);
            UInfo info = new UInfo();
            // getString throws if userId or name is missing, which stops the parse. Entries added
            // before that point stay in friendList.
            info.userId = item.getString("userId");
            info.name = item.getString("name");
            // isNull is true both when "head" is absent and when it is JSON null, so such friends
            // keep their default header.
            if (!item.isNull("head")) {
                info.header.set(item.getJSONObject("head"));
            }
            friendList.add(info);
        }
    }

}
