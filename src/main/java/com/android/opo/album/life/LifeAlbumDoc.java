/*
 * Life album document that adds a description and maps docId to the "id" key in both reading and
 * writing.
 */
package com.android.opo.album.life;

import com.android.opo.album.AlbumDoc;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeAlbumDoc extends AlbumDoc {

    private static final long serialVersionUID = 1L;
    public String desc;
    @Override
    public void set(JSONObject obj) throws JSONException{
        // super.set runs first, so docId and desc set here override whatever it assigned.
        super.set(obj);
        docId = getString(obj, "id");
        desc = getString(obj, "desc");
    }
    
    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = super.toJSON();
        obj.put("id", docId);
        obj.put("desc", desc);
        return obj;
    }
    
}
