/*
 * Packs the media store files named in a POST body such as {"fileIds":"a,b"} into one zip in the
 * disk cache directory. It answers with the zip's key, which the download handler then uses to
 * fetch the file. The paths come from the same cursor query the delete handler uses, but nothing
 * is deleted here.
 */
package com.android.opo.connect;

import android.content.ContentResolver;
import android.database.Cursor;

import com.android.opo.util.FileMgr;
import com.yanzhenjie.andserver.util.HttpRequestParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class AndServerSysDownLoadInfoHandler extends AndServerBaseHandler{

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        String json = HttpRequestParser.getContentForPost(request);
        String[] fileIds = {};
        List<String> pathArr = new ArrayList<String>();
        try {
            JSONObject obj = new JSONObject(json);
            String fileStr = obj.getString("fileIds");
            fileIds = fileStr.split(",");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(FileMgr.isExistSDCard()){
            ContentResolver cr= this.context.getContentResolver();
            Cursor cursor= FileMgr.deletePicCursor(cr, fileIds);
            //只是操作下database，不进行删除操作
            while (cursor.moveToNext()) {
                String fileId = cursor.getString(cursor.getColumnIndex("_data"));
                pathArr.add(fileId);
            }
            cursor.close();
            long time = System.currentTimeMillis();
            // The key is the decimal text of the hashCode of the current time in milliseconds, so
            // it may be negative, and two requests in the same millisecond get the same key.
            String key = String.valueOf(String.valueOf(time).hashCode());
            // No response is written if the zip fails or external storage is missing.
            if(FileMgr.MakeZip(pathArr, FileMgr.getDiskFileCacheDir(this.context,"") + File.separator + key)){
                response(HttpStatus.SC_OK, getJsonObj(key), response);
            }
        }
    }

    private String getJsonObj(String key) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("key",key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
