/*
 * Sends the edited profile to the server. The token goes in a header, and pack builds a JSON body
 * such as {"name":"x","bDay":631126861,"sex":1,"lifePublic":true}. unpack reads nothing from the
 * response.
 */
package com.android.opo.login;

import com.android.opo.BaseActivity;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报用户信息
 */
public class BaseUInfoEditRH extends RequestHandler {

    private String name;
    private int bDay;
    private int sex;
    private boolean lifePublic;

    public BaseUInfoEditRH(BaseActivity act, String token, String name, int bDay, int sex, boolean lifePublic) {
        super(act);
        // The token travels as a request header, not in the JSON body.
        mapHeader.put("token", token);
        this.name = name;
        this.bDay = bDay;
        this.sex = sex;
        this.lifePublic = lifePublic;
    }

    @Override
    protected String pack() {
        // If building the JSON throws, pack returns this empty string and the request goes out
        // with an empty body.
        String pack = "";
        try {

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("name", name);
            jsonObj.put("bDay", bDay);
            jsonObj.put("sex", sex);
            jsonObj.put("lifePublic", lifePublic);
            pack = jsonObj.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pack;
    }

    @Override
    protected String getURL() {
        return "https://api.example/opoAPI/self/info";
    }

    @Override
    protected void unpack(String result) throws JSONException {
    }

}
