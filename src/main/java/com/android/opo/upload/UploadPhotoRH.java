/*
 * Builds the request that registers a batch of photos with an album and reads back where each
 * photo should be uploaded. The constructor stores the album, description, origin flag and photo
 * list, and adds the user's token as a request header. pack turns the description and each photo's
 * time and location into a JSON body, and getURL picks the endpoint from the album id and origin
 * flag. unpack fills tokenArray with one upload entry per item in the response.
 */
package com.android.opo.upload;

import android.text.TextUtils;

import com.android.opo.BaseActivity;
import com.android.opo.album.AlbumDoc;
import com.android.opo.login.UserMgr;
import com.android.opo.net.RequestHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPhotoRH extends RequestHandler {
    private String albumId;
    private String desc;
    private boolean isOrigin;
    private List<AlbumDoc> lstPhoto;
    /**
     * Each entry is {url, uploadToken, docId}, and unpack adds them in reverse response order.
     */
    public List<String[]> tokenArray = new ArrayList<String[]>();

    public UploadPhotoRH(BaseActivity act, List<AlbumDoc> lstPhoto, String albumId, String desc, boolean isOrigin) {
        super(act);
        // The token is read from UserMgr once, at construction, so a later change to the user's
        // token does not reach this request.
        this.mapHeader.put("token", UserMgr.get().uInfo.token);
        this.albumId = albumId;
        this.desc = desc;
        this.lstPhoto = lstPhoto;
        this.isOrigin = isOrigin;
    }

    @Override
    protected String pack() {
        String pack = "";
        JSONObject json = new JSONObject();
        try {
            json.put("desc", this.desc);
            JSONArray array = new JSONArray();
            int i = 0;
            while (i < this.lstPhoto.size()) {
                AlbumDoc child = (AlbumDoc) this.lstPhoto.get(i);
                JSONObject childJSON = new JSONObject();
                childJSON.put("time", child.picTime);
                // Each photo needs a non-null address here, because its toJSON result becomes the
                // "loc" value.
                childJSON.put("loc", child.address.toJSON());
                array.put(childJSON);
                i++;
            }
            json.put("pics", array);
            pack = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pack;
    }

    @Override
    protected String getURL() {
        if (!TextUtils.isEmpty(this.albumId)) {
            // With an album id, the album-docs endpoint gets raw=1 when isOrigin is true and raw=0
            // otherwise; with a null or empty id, the life-album endpoint is used and isOrigin is
            // ignored.
            return this.isOrigin ? String.format("https://photos.example/api/albums/%s/docs/new?raw=%d", new Object[]{this.albumId, Integer.valueOf(1)}) : String.format("https://photos.example/api/albums/%s/docs/new?raw=%d", new Object[]{this.albumId, Integer.valueOf(0)});
        } else {
            return "https://photos.example/api/v2/albums/life";
        }
    }

    @Override
    protected void unpack(String result) throws JSONException {
        JSONArray array = new JSONArray(result);
        // The loop walks the response array from the end, so tokenArray holds the items reversed:
        // for three items it adds indices 2, 1, then 0. A missing key throws a JSONException out
        // of unpack.
        for (int i = array.length() - 1; i >= 0; i--) {
            JSONObject itemJson = array.getJSONObject(i);
            String[] strArray = new String[]{itemJson.getString("url"), itemJson.getString("uploadToken"), itemJson.getString("docId")};
            this.tokenArray.add(strArray);
        }
    }
}
