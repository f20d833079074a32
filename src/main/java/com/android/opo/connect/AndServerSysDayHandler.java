/*
 * Lists the phone's photos and videos from the media store as one time-ordered JSON list. Videos
 * are read first into videoDays, then photos are read in the same order. Before each photo, every
 * video that comes earlier in that order is moved from videoDays into sysDays, and leftover videos
 * are appended at the end. Both lists are fields that live between requests: sysDays is cleared at
 * the start, videoDays at the end, and getJSON reads sysDays.
 */
package com.android.opo.connect;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.opo.util.FileMgr;
import com.yanzhenjie.andserver.util.HttpRequestParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndServerSysDayHandler extends AndServerBaseHandler {
    public List <SYSDay>sysDays = new ArrayList<SYSDay>();
    public List <SYSDay> videoDays=new ArrayList<SYSDay>();
    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        sysDays.clear();
        Map<String, String> queries = HttpRequestParser.parse(request);
        // Any value other than asc, case ignored, is passed on and compared as descending in the
        // merge below.
        String sort = queries.get("order");
        if (TextUtils.isEmpty(sort)) {
            sort = "desc";
        }
        // Without external storage nothing is listed and no response is written.
        if(FileMgr.isExistSDCard()){
            ContentResolver cr= this.context.getContentResolver();
            //视频
            Cursor cursor0=FileMgr.getVideoCursorHadOrder(cr,sort);
            while(cursor0.moveToNext()){
                SYSDay sysDay=new SYSDay();
                // datetaken is in milliseconds, and dividing by 1000 gives seconds, as for
                // duration below; videos get a fixed 200 by 200 size and fileType 1, while photos
                // keep the default fileType.
                sysDay.time=cursor0.getLong(cursor0
                        .getColumnIndex("datetaken"))/1000;
                sysDay.fileType=1;
                sysDay.duration = cursor0.getLong(cursor0.getColumnIndexOrThrow("duration"))/1000;
                sysDay.fileId=cursor0.getString(cursor0
                        .getColumnIndex("_data"));
                sysDay.width=200;
                sysDay.height=200;
                videoDays.add(sysDay);
            }
            cursor0.close();
            //图片
            Cursor cursor=FileMgr.getCursorHadOrder(cr,sort);
            while (cursor.moveToNext()) {
                String fileId = cursor.getString(cursor.getColumnIndex("_data"));
                boolean isAdd = true;
                // Rows whose file no longer exists on disk are skipped.
                if (!new File(fileId).exists()) {
                    isAdd = false;
                }
                if (isAdd) {
                    SYSDay sysDay=new SYSDay();
                    sysDay.time = cursor.getLong(cursor.getColumnIndex("datetaken"))/1000;
                    // The video list is in the same order as the photos, so it is drained from its
                    // head until a video no longer comes before this photo. Example with desc:
                    // videos at 300 and 100, photo at 200; 300 > 200 moves the first video out,
                    // 100 > 200 fails and stops, the photo follows, and 100 is added after the
                    // photo loop.
                    Iterator<SYSDay> videoIt = videoDays.iterator();
                    while (videoIt.hasNext(  )) {
                        SYSDay myData = videoIt.next();
                        if("asc".equalsIgnoreCase(sort) ? myData.time < sysDay.time : myData.time > sysDay.time){
                            sysDays.add(myData);
                            videoIt.remove();
                        }else{
                            break;
                        }
                    }
                    sysDay.fileId=cursor.getString(cursor.getColumnIndex("_data"));
                    int width = 200;
                    int height = 200;
                    // A missing or non-numeric width or height leaves 200; if only height fails,
                    // width keeps the parsed value.
                    try {
                        width = Integer.valueOf(cursor.getString(cursor.getColumnIndex("width")));
                        height = Integer.valueOf(cursor.getString(cursor.getColumnIndex("height")));
                    }catch (Exception e){

                    }
                    sysDay.width=width;
                    sysDay.height=height;
                    sysDays.add(sysDay);
                }
            }
            cursor.close();
            Iterator<SYSDay> videoIt = videoDays.iterator();
            while (videoIt.hasNext()) {
                SYSDay myData = videoIt.next();
                sysDays.add(myData);
            }
            videoDays.clear();

            response(HttpStatus.SC_OK, getJSON(), response);
        }
    }
    /**
     * Builds the response body: an albumDocList array with one object per entry of sysDays, plus
     * idE and idS fixed at -1.
     */
    private String getJSON(){
        JSONObject jsonObject=new JSONObject();
        try {
            JSONArray jsonArray=new JSONArray();
            for (SYSDay sysDay : sysDays) {
                JSONObject jsonObject2=new JSONObject();
                jsonObject2.put("fileId", sysDay.fileId);
                jsonObject2.put("time", sysDay.time);
                jsonObject2.put("width", sysDay.width);
                jsonObject2.put("height", sysDay.height);
                jsonObject2.put("fileType", sysDay.fileType);
                jsonObject2.put("duration",sysDay.duration);
                jsonArray.put(jsonObject2);
            }
            jsonObject.put("albumDocList", jsonArray);
            jsonObject.put("idE", -1);
            jsonObject.put("idS", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
