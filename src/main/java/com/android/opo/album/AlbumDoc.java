/*
 * One photo or video entry in an album, read from and written to JSON. The constructor creates
 * every nested picture and address object, so set can fill them in place and toJSON can serialize
 * them without null checks. compareTo orders docs newest first by time.
 */
package com.android.opo.album;

import com.android.opo.OPONode;
import com.android.opo.home.Address;
import com.android.opo.home.Picture;
import com.android.opo.home.TopPicture;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumDoc extends OPONode implements Comparable<AlbumDoc>, Serializable {
    private static final long serialVersionUID = 1L;
    public String docId;
    public int degree = -1;
    public TopPicture topPic;
    public Address address;
    public Picture detailPic;
    public int type = 1;   // 3 为视频
    public int time;
    public int likeCount = 0;
    public int commentCount = 0;
    public String downloadUrl;
    public String desc = "";
    public String dayTime = "";
    public int picTime;
    public String mimeType = "";
    public int width, height;
    public Picture systemPic;
    public double score;
    public String playTime;
    public int identifyType;
    public long duration;


    public int aboutTime;
    public long videoSize; //视频大小

    /**
     * The nested objects exist before set runs, so a doc whose JSON lacks "pic", "loc" or
     * "detailPic" still serializes those parts.
     */
    public AlbumDoc() {
        topPic = new TopPicture();
        address = new Address();
        detailPic = new Picture();
        systemPic = new Picture();

    }

    @Override
    public void set(JSONObject jobj) throws JSONException {
        // set does not read docId, degree, systemPic or the other trailing fields, so they keep
        // whatever values the caller assigned.
        likeCount = getInt(jobj, "like");
        commentCount = getInt(jobj, "comment");
        downloadUrl = getString(jobj, "downloadUrl");
        picTime = getInt(jobj, "picTime");
        width = getInt(jobj, "width");
        height = getInt(jobj, "height");
        type = getInt(jobj, "type");
        time = getInt(jobj, "time");
        desc = getString(jobj, "desc");

        // Absent or null nested objects leave the existing objects as they were rather than
        // resetting them.
        if (!jobj.isNull("pic")) {
            topPic.set(jobj.getJSONObject("pic"));
        }
        if (!jobj.isNull("loc")) {
            address.set(jobj.getJSONObject("loc"));
        }
        if (!jobj.isNull("detailPic")) {
            detailPic.set(jobj.getJSONObject("detailPic"));
        }
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jobj = new JSONObject();

        jobj.put("docId", docId);
        jobj.put("degree", degree);
        jobj.put("pic", topPic.toJSON());
        jobj.put("loc", address.toJSON());
        jobj.put("detailPic", detailPic.toJSON());
        jobj.put("type", type);
        jobj.put("time", time);
        jobj.put("like", likeCount);
        jobj.put("comment", commentCount);
        jobj.put("downloadUrl", downloadUrl);
        jobj.put("picTime", picTime);
        jobj.put("width", width);
        jobj.put("height", height);
        jobj.put("desc", desc);

        return jobj;
    }


    @Override
    public int compareTo(AlbumDoc o) {
        int result = 0;
        if(this.time > o.time)
            result = -1;
        else if(this.time < o.time)
            result = 1;
        return result;
    }
}
