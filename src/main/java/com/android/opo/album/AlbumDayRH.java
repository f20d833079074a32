/*
 * Base request for one page of album docs, sent with the logged-in user's token as a header.
 * unpack reads the page bounds idS/idE and the theme id from the response. On the first page,
 * marked by an empty nextId, it also refreshes the passed Album's list fields. It then turns each
 * element of the subclass-named array into an AlbumDoc from genAlbumDoc and appends it to
 * lstAlbumDoc.
 */
package com.android.opo.album;

import android.graphics.Point;
import android.text.TextUtils;

import com.android.opo.BaseActivity;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AlbumDayRH extends RequestHandler {
    protected Point size;
    protected int limit;
    protected String nextId;
    protected String order;
    public List<AlbumDoc> lstAlbumDoc;
    protected Album album;
    protected int firstPage;
    public String idS, idE;
    public int timeS, timeE;
    public String themeId = "";

    public AlbumDayRH(BaseActivity act, Point size, String nextId, int limit,
                      String order, int firstPage, Album album) {
        super(act);

        String token = UserMgr.get().uInfo.token;
        mapHeader.put("token", token);

        this.size = size;
        this.limit = limit;
        this.nextId = nextId;
        this.order = order;
        this.album = album;
        this.firstPage = firstPage;
        lstAlbumDoc = new ArrayList<AlbumDoc>();
    }

    @Override
    protected int getHttpMothod() {
        return 0;
    }

    @Override
    protected void unpack(String result) throws JSONException {
        JSONObject jobj = new JSONObject(result);
        // With org.json, getString throws JSONException when a key is missing, so these fields are
        // required in every response.
        idS = jobj.getString("idS");
        idE = jobj.getString("idE");

        // An empty hook by default; subclasses that carry time bounds read them here.
        setTimeSAndE(jobj);
        themeId = jobj.getString("versionName");
        // An empty versionName falls back to a fixed default theme id.
        if (TextUtils.isEmpty(themeId))
            themeId = "20002";

        // Only the first page updates the album, because later pages are requested with a nextId.
        if (TextUtils.isEmpty(nextId) && album != null) {
            album.setListJSON(jobj);
        }

        JSONArray jArr = null;
        String jsonKey = getJSONArrayKey();
        jArr = jobj.getJSONArray(jsonKey);

        for (int i = 0; i < jArr.length(); i++) {
            JSONObject jo = jArr.getJSONObject(i);
            // Subclasses choose the concrete AlbumDoc type, and set fills it from the element.
            AlbumDoc ad = genAlbumDoc();
            ad.set(jo);
            lstAlbumDoc.add(ad);
        }
    }

    protected void setTimeSAndE(JSONObject jobj) throws JSONException {

    }

    protected abstract AlbumDoc genAlbumDoc();

    protected abstract String getJSONArrayKey();
}
