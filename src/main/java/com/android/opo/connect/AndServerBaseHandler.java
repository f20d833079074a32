/*
 * Shared base for the phone-side HTTP endpoints: each subclass overrides handle, reads the
 * request, and writes a status and body through response. setContext must run before any handle
 * call, because subclasses use context to send broadcasts and resolve paths, and use handler to
 * query the privacy album. The JSON helpers build the common success and error bodies and read
 * optional fields with defaults.
 */
package com.android.opo.connect;

import com.android.opo.BaseActivity;
import com.android.opo.album.privacy.PrivacyAlbumDataHandler;
import com.yanzhenjie.andserver.AndServerRequestHandler;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class AndServerBaseHandler implements AndServerRequestHandler {
    protected BaseActivity context;
    protected PrivacyAlbumDataHandler handler;

    public void setContext(BaseActivity context, PrivacyAlbumDataHandler handler)
    {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Default does nothing, so the response is left as the server built it.
     */
    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {

    }

    /**
     * The body is encoded as UTF-8 so non-ASCII text such as the error messages survives.
     */
    protected void response(int responseCode, String message, HttpResponse response) throws IOException {
        response.setStatusCode(responseCode);
        StringEntity stringEntity = new StringEntity(message, "utf-8");
        response.setEntity(stringEntity);
    }

    protected JSONObject setResultOK()
    {
        JSONObject msgObj = new JSONObject();
        try{
            msgObj.put("success", true);
        }catch (JSONException e)
        {
            e.printStackTrace();
        }
        return msgObj;
    }

    /**
     * Builds {"success":false,"msg":errMsg}; a JSONException here only prints and the object is
     * still returned.
     */
    protected JSONObject setResultError(String errMsg)
    {
        JSONObject msgObj = new JSONObject();
        try{
            msgObj.put("success", false);
            msgObj.put("msg", errMsg);
        }catch (JSONException e)
        {
            e.printStackTrace();
        }
        return msgObj;
    }

    //从json获取String
    protected String getString(JSONObject jsonObject ,String key) throws JSONException
    {
        // A missing key or JSON null yields "" instead of throwing; a present value is converted
        // by getString.
        String v = "";
        if(!jsonObject.isNull(key))
        {
            v = jsonObject.getString(key);
        }

        return v;
    }

    //从json获取int
    protected int getInt(JSONObject jsonObject ,String key) throws JSONException
    {
        // Missing or null gives 0; a present value that cannot be read as an int still throws
        // JSONException.
        int v = 0;
        if(!jsonObject.isNull(key))
        {
            v = jsonObject.getInt(key);
        }

        return v;
    }

    //从json获取Double
    protected double getDouble(JSONObject jsonObject ,String key) throws JSONException
    {
        // Same rule as getInt: absent or null gives 0.0.
        double v = 0;
        if(!jsonObject.isNull(key))
        {
            v = jsonObject.getDouble(key);
        }

        return v;
    }
}
