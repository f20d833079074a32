/*
 * Answers a connect request by marking the user as connected and announcing it through two
 * broadcasts. It then replies 200 with a JSON description of the user and device. The connected
 * flag set here is the one AndServerPingHandler checks before it answers.
 */
package com.android.opo.connect;

import android.content.Intent;

import com.android.opo.login.UserMgr;
import com.android.opo.util.AppInfoMgr;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class AndServerConnectHandler extends AndServerBaseHandler {

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        // Set before replying, so pings that arrive after this request are answered.
        UserMgr.get().setIsConnect(true);
        Intent intent = new Intent("act.home.connect");
        this.context.sendBroadcast(intent);
        Intent intent2 = new Intent("connect_success");
        this.context.sendBroadcast(intent2);
        // Body is the device JSON; a JSONException while building it leaves a partly filled object
        // that is still sent.
        response(200, getDeviceData().toString(), response);
    }

    private JSONObject getDeviceData()
    {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", UserMgr.get().uInfo.userId);
            object.put("headUrl", UserMgr.get().uInfo.header.url);
            object.put("userName", UserMgr.get().uInfo.name);
            object.put("headFileId", UserMgr.get().uInfo.header.fileId);
            // Takes the second element of the array that getMemoryInfo returns.
            object.put("freeMemory", AppInfoMgr.get().getMemoryInfo()[1]);
            object.put("mobileName", AppInfoMgr.get().getPhoneName());
            object.put("cid", AppInfoMgr.get().cid);
            // Both of these are fixed values sent on every connect, not read from the device.
            object.put("mobileAlbumPower", true);
            object.put("httpVersion", 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
