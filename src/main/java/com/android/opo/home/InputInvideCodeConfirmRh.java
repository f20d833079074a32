/*
 * Describes the GET request that looks up an album by invite code and parses the reply. After the
 * request runs, the caller reads the result from the public fields.
 */
package com.android.opo.home;

import android.app.Activity;
import android.net.Uri;

import com.android.opo.net.RequestHandler;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputInvideCodeConfirmRh extends RequestHandler {
    /**
     * The list is never cleared, so each unpack call on the same instance appends to what is
     * already there.
     */
    public List<Picture> pictures = new ArrayList<Picture>();
    public String inviter;
    public String head;
    public String inviteCode;
    public String albumId;
    public String albumName;
    public InputInvideCodeConfirmRh(Activity act,String inviteCode) {
        super(act);
        this.inviteCode=inviteCode;
    }

    @Override
    protected int getHttpMothod() {
        return Request.Method.GET;
    }

    @Override
    protected String getURL() {
        // Uri.encode escapes the code before it is placed in the URL path segment.
        String url= String.format("http://api.albums.example/opoAPI/albums/code/%s/detail",Uri.encode(inviteCode));
        return url;
    }

    @Override
    protected void unpack(String result) throws JSONException {
        JSONObject json=new JSONObject(result);
        // JSONObject.getString throws when a key is absent. A reply missing any of these four
        // fields therefore fails unpack with a JSONException.
        albumName =json.getString("albumName");
        inviter=json.getString("inviter");
        head=json.getString("head");
        albumId=json.getString("albumId");
        // isNull is true both for a missing "pics" key and for a JSON null, and in either case
        // pictures stays empty.
        if(!json.isNull("pics")){
            JSONArray jsonArray=json.getJSONArray("pics");
            for (int i=0;i<jsonArray.length();i++){
                Picture picture=new Picture();
                picture.set(jsonArray.getJSONObject(i));
                pictures.add(picture);
            }
        }
    }
}
