/*
 * Streams the user's cached avatar file as the response body, whatever the request holds. The
 * overridden response ignores its message argument and reads the image from the picture cache
 * instead.
 */
package com.android.opo.connect;

import com.android.opo.login.UserMgr;
import com.android.opo.util.FileMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;

public class AndServerHeadImageHandler extends AndServerBaseHandler {
    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        // A null message is fine here because the override below never reads it.
        response(200,null,response);
    }

    @Override
    protected void response(int responseCode, String message, HttpResponse response) throws IOException {
        response.setStatusCode(responseCode);
        // 固定路径返回头像字节流
        String mPath = FileMgr.getPictureCachePath(context) + File.separator + UserMgr.get().uInfo.header.fileId.hashCode();
        FileInputStream headImageStream = new FileInputStream(mPath);
        InputStreamEntity entity = new InputStreamEntity(headImageStream, headImageStream.available());
        response.setEntity(entity);
    }
}
