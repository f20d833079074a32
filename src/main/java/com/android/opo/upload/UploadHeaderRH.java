/*
 * Fetches the head-picture upload credentials: the constructor adds the logged-in user's token as
 * a request header, and unpack reads the upload key, upload token and download URL from the JSON
 * reply.
 */
package com.android.opo.upload;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

//获取头像上传token
public class UploadHeaderRH extends RequestHandler {

    public String uploadToken;
    public String uploadKey;
    public String downURL;

    public UploadHeaderRH(BaseActivity act) {
        super(act);
        String token = UserMgr.get().uInfo.token;
        mapHeader.put("token", token);
    }

    @Override
    protected String getURL() {
        return "https://api.example/opoAPI/self/info/head";
    }

    @Override
    protected void unpack(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        // The upload key comes from the reply's "url" field.
        uploadKey = jsonObject.getString("url");
        uploadToken = jsonObject.getString("uploadToken");
        downURL = jsonObject.getString("downloadUrl");
    }
}
