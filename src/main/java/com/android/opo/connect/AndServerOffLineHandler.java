/*
 * Acknowledges an offline notice with {"success":true} and then broadcasts act.home_offline so the
 * home screen can react.
 */
package com.android.opo.connect;

import android.content.Intent;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

public class AndServerOffLineHandler extends AndServerBaseHandler {
    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        // The reply is set before the broadcast is sent.
        response(200, setResultOK().toString(), response);
        Intent intent = new Intent("act.home_offline");
        this.context.sendBroadcast(intent);
    }
}
