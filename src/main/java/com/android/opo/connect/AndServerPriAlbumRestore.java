/*
 * Parses a posted privacy-album restore: album fields go into a PrivacyAlbum, and each docList
 * entry becomes an AlbumDoc. Those docs are gathered in the shared SystemAlbumGlobalData
 * backupList. A subclass gets the parsed album through finishResponse, which runs only after the
 * whole body parsed and the success reply was written.
 */
package com.android.opo.connect;

import android.util.Log;

import com.android.opo.album.AlbumDoc;
import com.android.opo.album.privacy.PrivacyAlbum;
import com.android.opo.album.system.SystemAlbumGlobalData;
import com.yanzhenjie.andserver.util.HttpRequestParser;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AndServerPriAlbumRestore extends AndServerBaseHandler {
    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        String result = HttpRequestParser.getContentForPost(request);
        Log.i("AndServer", "AndServerPriAlbumRestore:   request received");
        // The list is replaced before parsing, so earlier entries are dropped; if parsing fails
        // partway, the docs added before the failure stay in the list.
        SystemAlbumGlobalData.get().backupList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            PrivacyAlbum album = new PrivacyAlbum();
            JSONObject albumObj = jsonObject.getJSONObject("album");
            // Album fields use the lenient helpers, so missing ones become "" or 0.
            album.email = getString(albumObj, "email");
            album.time = getInt(albumObj, "time");
            album.name = getString(albumObj, "name");
            album.docNum = getInt(albumObj, "doc_num");
            album.password = getString(albumObj, "password");
            JSONArray jsonArray = jsonObject.getJSONArray("docList");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                AlbumDoc doc = new AlbumDoc();
                // Doc fields use the strict getters; any missing key throws and sends the whole
                // request to the error reply.
                doc.width = object.getInt("width");
                doc.height = object.getInt("height");
                doc.picTime = object.getInt("picTime");
                doc.time = object.getInt("time");
                doc.degree = object.getInt("degree");
                doc.address.lat = object.getDouble("lat");
                doc.address.lng = object.getDouble("lng");
                doc.detailPic.url = object.getString("url");
                doc.detailPic.fileId = object.getString("fileId");
                // The file id doubles as the doc id.
                doc.docId = doc.detailPic.fileId;
                int fType = getInt(object, "fileType");
                // fileType 0 is a picture, 1 is a video
                if (fType == 0) {
                    doc.type = 1;
                } else if (fType == 1) {
                    doc.type = 3;
                }

                doc.duration = getInt(object, "duration");
                SystemAlbumGlobalData.get().backupList.add(doc);
            }
            // Both success and parse error answer 201; only the success field in the body tells
            // them apart.
            response(201, setResultOK().toString(), response);
            finishResponse(album);
        } catch (JSONException e) {
            e.printStackTrace();
            response(201, setResultError("数据解析错误").toString(), response);
        }
    }

    abstract protected void finishResponse(PrivacyAlbum album);
}
