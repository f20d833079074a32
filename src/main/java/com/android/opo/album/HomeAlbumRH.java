/*
 * Requests the album list for the home screen and turns the JSON reply into albums. The
 * constructor sets the user's token header and stores the query values that getURL formats into
 * the request. unpack reads timeE, then builds one album per entry in albumDoc. Type 1 entries
 * become LifeAlbum objects placed at the front of lstAlbum, and every other type becomes a
 * GroupAlbum added at the end. That order puts a life album first, where HomeAlbumListAdapter
 * shows its header in home mode.
 */
package com.android.opo.album;

import com.android.opo.BaseActivity;
import com.android.opo.album.group.GroupAlbum;
import com.android.opo.album.life.LifeAlbum;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeAlbumRH extends RequestHandler {
    private int width;
    private int height;
    private int mode;
    private int time;
    /**
     * Set by unpack from the reply. It stays 0 until a reply has been parsed.
     */
    public int timeE;

    public List<Album> lstAlbum;

    public HomeAlbumRH(BaseActivity activity, int time, int width, int height, int mode) {
        super(activity);
        // The token is read when the handler is built, so the user's info in UserMgr must already
        // be loaded.
        String token = UserMgr.get().uInfo.token;
        mapHeader.put("token", token);
        this.time = time;
        this.width = width;
        this.height = height;
        this.mode = mode;

        lstAlbum = new ArrayList<Album>();
    }

    @Override
    protected int getHttpMothod() {
        return 0;
    }

    @Override
    protected String getURL() {
        String retStr = String.format("http://opo.example/opoAPI/v2/albums?time=%d&width=%d&height=%d&mode=%d",
                time, width, height, mode);
        return retStr;
    }

    @Override
    protected void unpack(String strContent) throws JSONException {
        JSONObject jObj = new JSONObject(strContent);
        // getInt and getJSONArray throw JSONException when a key is missing, which stops unpack.
        // Albums added before that point remain in lstAlbum.
        this.timeE = jObj.getInt("timeE");

        JSONArray docArray = jObj.getJSONArray("albumDoc");
        for (int i = 0; i < docArray.length(); i++) {
            JSONObject oneDoc = docArray.getJSONObject(i);
            int type = oneDoc.getInt("albumType");

            // Each type 1 album is inserted at index 0, so several of them end up in reverse
            // order: A then B in the reply gives B, A.
            if (type == 1) {
                LifeAlbum lifeAlbum = new LifeAlbum();
                lifeAlbum.setHomeJSON(oneDoc);
                lstAlbum.add(0, lifeAlbum);
            } else {
                // Any albumType other than 1 is parsed as a GroupAlbum.
                GroupAlbum groupAlbum = new GroupAlbum();
                groupAlbum.setHomeJSON(oneDoc);
                lstAlbum.add(groupAlbum);
            }
        }
    }
}
