/*
 * Asks the server where to upload a new cover picture and reads back an upload key, an upload
 * token and a download URL. A type of 1 targets the life-album cover endpoint, and any other value
 * targets the cover of the album with the given id. The body carries only the picture time from
 * albumDoc, with an empty description and an empty location at 0,0.
 */
package com.android.opo.album.group;

import com.android.opo.BaseActivity;
import com.android.opo.album.AlbumDoc;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 设置圈子封面
 */
public class SetLocalCoverRH extends RequestHandler {
    public String uploadToken;
    public String uploadKey;
    public String downloadUrl;
    private String id;
    public int type;
    public AlbumDoc albumDoc;

    public SetLocalCoverRH(BaseActivity pParent, AlbumDoc ad, String paramAlbumId, int typeUseLife) {
        super(pParent);
        String token = UserMgr.get().uInfo.token;
        mapHeader.put("token", token);
        id = paramAlbumId;
        // getURL treats only the value 1 specially; every other value takes the per-album branch.
        type = typeUseLife;
        albumDoc = ad;
    }

    @Override
    protected String pack() {
        String params = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("desc", "");
            JSONObject picInfo = new JSONObject();
            picInfo.put("time", albumDoc.time);
            JSONObject loc1 = new JSONObject();
            loc1.put("name", "");
            loc1.put("lat", 0);
            loc1.put("lng", 0);
            picInfo.put("loc", loc1);
            jsonObject.put("pic", picInfo);
            params = jsonObject.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return params;
    }

    @Override
    protected String getURL() {
        String url = "";
        if(type == 1){
            url = "http://api.example/opoAPI/v2/albums/life/cover";
        }else{
            url = String.format("http://api.example/opoAPI/albums/%s/cover?raw=%d", id,1);
        }
        return url;
    }

    @Override
    protected void unpack(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        // The server's "url" field is stored as uploadKey. getString throws if any of the three
        // fields is missing.
        uploadKey = jsonObject.getString("url");
        uploadToken = jsonObject.getString("uploadToken");
        downloadUrl = jsonObject.getString("downloadUrl");
    }
}
