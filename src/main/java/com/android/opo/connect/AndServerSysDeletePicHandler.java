/*
 * Deletes the photos named in a POST body such as {"fileIds":"a,b"} from both disk and the media
 * store, then broadcasts act.home_upload and answers with an OK result. The ids are split on
 * commas and looked up through FileMgr.deletePicCursor, whose rows give the file paths to remove.
 */
package com.android.opo.connect;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.android.opo.util.FileMgr;
import com.yanzhenjie.andserver.util.HttpRequestParser;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class AndServerSysDeletePicHandler extends AndServerBaseHandler {

    @Override
    public void handle(HttpRequest request, HttpResponse response,
                       HttpContext context) throws HttpException, IOException {
        String json = HttpRequestParser.getContentForPost(request);
        String[] fileIds = {};
        try {
            JSONObject obj = new JSONObject(json);
            String fileStr = obj.getString("fileIds");
            fileIds = fileStr.split(",");
        } catch (JSONException e) {
            e.printStackTrace();
            // An unreadable body ends the request with 400 before anything is touched.
            response(HttpStatus.SC_BAD_REQUEST, setResultError("数据解析错误").toString(), response);
            return;
        }
        // Without external storage nothing is deleted and no response is written.
        if(FileMgr.isExistSDCard()){
            ContentResolver cr= this.context.getContentResolver();
            Cursor cursor= FileMgr.deletePicCursor(cr, fileIds);
            //需要操作两遍，文件的删除和数据库的删除
            while (cursor.moveToNext()) {
                String fileId = cursor.getString(cursor.getColumnIndex("_data"));
                // The media store row is removed only when the file existed and is deleted in the
                // same step; rows whose file is already gone are left in place.
                if(new File(fileId).exists()){
                    new File(fileId).delete();
                    cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?",
                            new String[] { fileId.toString() });
                }
            }
            Intent intent = new Intent("act.home_upload");
            this.context.sendBroadcast(intent);
            cursor.close();
            response(HttpStatus.SC_OK, setResultOK().toString(), response);
        }

    }

}
