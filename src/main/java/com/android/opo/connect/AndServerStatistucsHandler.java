/*
 * Records one privacy album action from a POST body such as {"sid":5,"count":2}, passing sid both
 * as a number and as its text, and writes no response body of its own.
 */
package com.android.opo.connect;

import com.android.opo.stat.ActionStat;
import com.yanzhenjie.andserver.util.HttpRequestParser;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class AndServerStatistucsHandler extends AndServerBaseHandler {
    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        String data = HttpRequestParser.getContentForPost(request);
        int sid = 0;
        int count = 0;
        // A bad or partial body still records the stat: any field not read stays 0.
        try {
            JSONObject obj = new JSONObject(data);
            sid = obj.getInt("sid");
            count = obj.getInt("count");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ActionStat.privacyAlbumActionStat(this.context, sid, String.valueOf(sid),count);
    }
}
