/*
 * Deletes privacy-album items named in a posted JSON body. The body holds privPw and a
 * comma-separated fileIds string. Each cursor row is compared with every requested id; on a match
 * whose file exists, both the database entry and the file are removed. The reply is
 * {"success":true} regardless of how many ids matched.
 */
package com.android.opo.connect;

import android.database.Cursor;

import com.android.opo.album.AlbumDoc;
import com.android.opo.login.UserMgr;
import com.android.opo.util.FileMgr;
import com.yanzhenjie.andserver.util.HttpRequestParser;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class AndServerPriDeletePicHandler extends AndServerBaseHandler {
    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        String result = HttpRequestParser.getContentForPost(request);
        String [] fileIds = new String[]{};
        String privPw = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            privPw = jsonObject.getString("privPw");
            String tmp_FileIds = jsonObject.getString("fileIds");
            // "a,b" splits into ["a","b"]; an empty string gives one empty id, which matches no
            // stored url.
            fileIds = tmp_FileIds.split(",");
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed body returns 400 before any cursor is opened.
            response(400, setResultError("数据解析错误").toString(), response);
            return;
        }

        Cursor cursor = handler.getCursor(privPw);
        while (cursor.moveToNext()) {
            for (String mid : fileIds) {
                // Called once per requested id for the same row, so the row is read again for
                // every id.
                AlbumDoc doc = handler.getDayDocByCursor(cursor, privPw);
                if(doc.detailPic.url.equals(mid)) {
                    String mPath = FileMgr.getPrivacyAlbumDocDir(this.context, UserMgr.get().uInfo.userId, privPw) + File.separator
                            + doc.detailPic.url;
                    // The row is deleted only when the file is present; a database entry with no
                    // file is left in place.
                    if (new File(mPath).exists()) {
                        handler.delete(privPw, mid);
                        new File(mPath).delete();
                    }
                }
            }
        }
        cursor.close();
        response(200, setResultOK().toString(), response);
    }
}
