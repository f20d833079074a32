/*
 * Lists the privacy-album items as JSON for a client that sends the album password as privPw. Each
 * row from handler's cursor becomes an AlbumDoc, then a SYSDay with its type, duration and image
 * size. A row is kept only if its file exists in the privacy doc directory. The sysDays field
 * holds the rows between handle and getJSON and is cleared at the start of each request.
 */
package com.android.opo.connect;

import android.database.Cursor;
import android.graphics.BitmapFactory;

import com.android.opo.album.AlbumDoc;
import com.android.opo.login.UserMgr;
import com.android.opo.util.FileMgr;
import com.yanzhenjie.andserver.util.HttpRequestParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndServerPriDayHandler extends AndServerBaseHandler {

    private List<SYSDay> sysDays = new ArrayList<>();

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        // The list is a field on a shared handler instance, so it must be emptied or results from
        // the last request would repeat.
        sysDays.clear();
        Map<String, String> params = HttpRequestParser.parse(request);
        String mPass = params.get("privPw");
        Cursor cursor = handler.getCursor(mPass);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without loading pixels; the one
        // options object is reused, and each decode overwrites the size.
        options.inJustDecodeBounds = true;
        while (cursor.moveToNext())
        {
            AlbumDoc doc = handler.getDayDocByCursor(cursor, mPass);
            SYSDay day = new SYSDay();
            // The fileId sent to the client is the doc's detailPic url, which is also its file
            // name on disk.
            day.fileId = doc.detailPic.url;
            day.time = doc.time;
            // Type 3 is the video type set on restore, sent as fileType 1 with its duration;
            // everything else goes out as fileType 0.
            if(doc.type == 3) {
                day.fileType = 1;
                day.duration = doc.duration;
            }
            else
                day.fileType = 0;
            String mPath = FileMgr.getPrivacyAlbumDocDir(this.context, UserMgr.get().uInfo.userId, mPass) + File.separator
                    + doc.detailPic.url;
            // Rows whose file is missing are dropped from the reply altogether.
            if(new File(mPath).exists()) {
                BitmapFactory.decodeFile(mPath, options);
                day.width = options.outWidth;
                day.height = options.outHeight;
                sysDays.add(day);
            }
        }
        cursor.close();
        response(200, getJSON(), response);
    }

    private String getJSON()
    {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray arr = new JSONArray();
            for (SYSDay day : sysDays)
            {
                JSONObject object = new JSONObject();
                object.put("fileId", day.fileId);
                object.put("time", day.time);
                object.put("width", day.width);
                object.put("height", day.height);
                object.put("fileType", day.fileType);
                // The stored duration is divided by 1000 before sending.
                object.put("duration", day.duration / 1000L);
                arr.put(object);
            }
            jsonObject.put("albumDocList", arr);
            // idE and idS are always sent as -1.
            jsonObject.put("idE", -1);
            jsonObject.put("idS", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
