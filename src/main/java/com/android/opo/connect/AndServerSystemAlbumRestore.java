/*
 * Receives a POST body holding a JSON array of album entries and rebuilds SystemAlbumGlobalData's
 * backupList from it, one AlbumDoc per element. The list is replaced with a new empty one before
 * parsing, so a body that fails part way leaves only the entries read so far. Subclasses supply
 * finishResponse, which runs only after a fully parsed body has been answered.
 */
package com.android.opo.connect;

import android.util.Log;

import com.android.opo.album.AlbumDoc;
import com.android.opo.album.system.SystemAlbumGlobalData;
import com.yanzhenjie.andserver.util.HttpRequestParser;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AndServerSystemAlbumRestore extends AndServerBaseHandler {


    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        String json = HttpRequestParser.getContentForPost(request);
        Log.i("AndServer", "AndServerSystemAlbumRestore:   String === " + json);
        SystemAlbumGlobalData.get().backupList = new ArrayList<AlbumDoc>();

        try {
            JSONArray array =  new JSONArray(json);
            for(int i= 0; i < array.length(); i++){
                JSONObject data =array.getJSONObject(i);
                AlbumDoc doc = new AlbumDoc();
                doc.width = data.getInt("width");
                doc.height = data.getInt("height");
                doc.time = data.getInt("time");
                doc.degree = data.getInt("degree");
                doc.address.lat =  data.getDouble("lat");
                doc.address.lng =  data.getDouble("lng");
                doc.detailPic.fileId = data.getString("fileId");
                doc.detailPic.url = data.getString("url");
                // fileType is read through the inherited getInt helper; 0 maps to type 1 and 1 to
                // type 3, and any other value leaves type at its default.
                int fileType = getInt(data, "fileType");
                if(fileType == 0 ){
                    doc.type = 1;
                }else if(fileType == 1){
                    doc.type = 3;
                }
                SystemAlbumGlobalData.get().backupList.add(doc);
            }
            response(HttpStatus.SC_CREATED, setResultOK().toString(), response);
            finishResponse();
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse error also answers 201, with an error result instead of OK, and
            // finishResponse is not called.
            response(HttpStatus.SC_CREATED, setResultError("数据解析错误").toString(), response);
        }
    }

    protected  abstract void finishResponse();

}
