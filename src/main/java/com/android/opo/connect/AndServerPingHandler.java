/*
 * Replies to keep-alive pings only while the connect handler has marked the session connected.
 * Each answered ping also broadcasts act.home.ping and reports whether a privacy album exists.
 */
package com.android.opo.connect;

import android.content.Intent;

import com.android.opo.login.UserMgr;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class AndServerPingHandler extends AndServerBaseHandler {

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        // When not connected, no status or body is set here.
        if (UserMgr.get().getIsConnect()) {
            response(200, setResultOK().toString(), response);
            Intent intent = new Intent("act.home.ping");
            this.context.sendBroadcast(intent);
        }
    }

    @Override
    protected JSONObject setResultOK() {
        JSONObject msgObj = new JSONObject();
        try {
            msgObj.put("success", true);
            // create is called on handler before getAlbumCount is read; hadSecretAlbum is true
            // when the count is above zero.
            handler.create();
            msgObj.put("hadSecretAlbum", handler.getAlbumCount() > 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msgObj;
    }
}
