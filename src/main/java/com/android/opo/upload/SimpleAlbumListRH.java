/*
 * Builds an authenticated GET for one page of the album list and parses the reply. The constructor
 * adds the token header and stores the cursor, getURL puts time and filter in the query, and
 * unpack replaces time with the server's timeE and fills uploadAlbums, leaving out the album whose
 * id equals albumId.
 */
package com.android.opo.upload;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;
import com.android.volley.Request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相册列表页面预请求
 *
 */
public class SimpleAlbumListRH extends RequestHandler {

    /**
     * Before the request, the page cursor to ask for; after unpack, the server's timeE, which the
     * activity stores as its next cursor.
     */
    public int time;
    public String albumId;
    public int filter;
    public ArrayList<SimpleAlbum> uploadAlbums = new ArrayList<SimpleAlbum>();

    public SimpleAlbumListRH(BaseActivity act, int time,String albumId,int filter) {
        super(act);
        mapHeader.put("token", UserMgr.get().uInfo.token);
        this.time = time;
        this.albumId = albumId;
        this.filter = filter;
    }

    @Override
    protected int getHttpMothod() {
        return Request.Method.GET;
    }

    @Override
    protected String getURL() {
        // For example, time 0 and filter 0 give a query of time=0&filter=0; albumId is not sent
        // and is only used in unpack.
        return String.format("https://photo-api.example/opoAPI/v2/albums/simple?time=%d&filter=%d",time,filter);
    }

    @Override
    protected void unpack(String result) throws JSONException {
        JSONObject object = new JSONObject(result);
        // getInt throws JSONException if timeE is missing or not a number.
        time = object.getInt("timeE");
        // A missing or null albums field leaves uploadAlbums empty, while time is still updated.
        if (!object.isNull("albums")) {
            JSONArray array = object.getJSONArray("albums");
            for (int i = 0; i < array.length(); i++) {
                SimpleAlbum uploadAlbum = new SimpleAlbum();
                uploadAlbum.set(array.getJSONObject(i));
                // With a null albumId every album is kept; otherwise only the album with that id
                // is dropped.
                if(albumId != null){
                    if(!(albumId.equals(uploadAlbum.albumId))){
                        uploadAlbums.add(uploadAlbum);
                    }
                }else {
                    uploadAlbums.add(uploadAlbum);
                }

            }
        }
    }
}
