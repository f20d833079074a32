/*
 * Checks a privacy-album password: replies 200 with {"success":true} when handler.exists accepts
 * the privPw query parameter, otherwise {"success":false}.
 */
package com.android.opo.connect;

import com.yanzhenjie.andserver.util.HttpRequestParser;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class AndServerPriPWHandler extends AndServerBaseHandler {
    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        Map<String, String> params = HttpRequestParser.parse(request);
        String mPrivPw = params.get("privPw");
        response(200, setSuccess(mPrivPw).toString(), response);
    }

    private JSONObject setSuccess(String mPrivPw)
    {
        JSONObject jsonObject = new JSONObject();
        try {
            // The answer comes from handler.exists for the given password; a missing parameter is
            // passed on as null.
            jsonObject.put("success", handler.exists(mPrivPw));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
