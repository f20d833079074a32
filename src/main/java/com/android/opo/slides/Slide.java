/*
 * Holds one slide's metadata, optional media objects and ordered template list, and converts them
 * to and from JSON. set reads the keys gid for id, author for auther, head for header and group
 * for lstTpl, and toJSON writes the same keys back, so its output can be read again by set. set
 * leaves an optional object untouched when it is absent or null in the JSON, and toJSON writes
 * JSONObject.NULL for each one that is null.
 */
package com.android.opo.slides;

import com.android.opo.OPONode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Slide extends OPONode {

    public int id;
    public String title;
    public String desc;
    public String auther;
    /**
     * Only a default; set overwrites it from the mode key.
     */
    public String mode = "edit";
    public TemplateConf.Image cover;
    public SlideMusic music;
    public TemplateConf.Image header;
    public SlideRecord record;
    /**
     * Its order is the order of templates in the slide, and SelectTplActivity inserts into it by
     * index.
     */
    public List<TemplateConf> lstTpl = new ArrayList<TemplateConf>();

    @Override
    public void set(JSONObject json) throws JSONException {
        mode = getString(json, "mode");
        id = getInt(json, "gid");
        // isNull is true both for a missing key and for a JSON null, so each optional object is
        // built only when it is present.
        if (!json.isNull("music")) {
            JSONObject musicObj = json.getJSONObject("music");
            music = new SlideMusic();
            music.url = getString(musicObj, "url");
            music.id = getString(musicObj, "fileId");
            music.path = getString(musicObj, "path");
        }
        if (!json.isNull("cover")) {
            JSONObject coverObj = json.getJSONObject("cover");
            cover = new TemplateConf.Image();
            cover.url = getString(coverObj, "url");
            cover.id = getString(coverObj, "fileId");
            cover.path = getString(coverObj, "path");
        }
        title = getString(json, "title");
        desc = getString(json, "desc");
        auther = getString(json, "author");
        if (!json.isNull("group")) {
            JSONArray templateArray = json.getJSONArray("group");
            // Entries are appended, not replaced: calling set twice on the same Slide duplicates
            // the templates.
            for (int i = 0; i < templateArray.length(); i++) {
                JSONObject item = templateArray.getJSONObject(i);
                TemplateConf conf = new TemplateConf();
                conf.set(item);
                lstTpl.add(conf);
            }
        }
        if (!json.isNull("head")) {
            JSONObject headObj = json.getJSONObject("head");
            header = new TemplateConf.Image();
            header.url = getString(headObj, "url");
            header.id = getString(headObj, "fileId");
            header.path = getString(headObj, "path");
        }
        if (!json.isNull("record")) {
            JSONObject recordObj = json.getJSONObject("record");
            record = new SlideRecord();
            record.url = getString(recordObj, "url");
            record.id = getString(recordObj, "fileId");
            record.path = getString(recordObj, "path");
        }
    }
    
    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("gid", id);
        jsonObj.put("mode", mode);
        jsonObj.put("title", title);
        jsonObj.put("desc", desc);
        jsonObj.put("author", auther);
        if (music != null) {
            JSONObject musicJSON = new JSONObject();
            musicJSON.put("url", music.url);
            musicJSON.put("path", music.path);
            musicJSON.put("fileId", music.id);
            jsonObj.put("music", musicJSON);
        } else {
            // An explicit null keeps the key present, and set's isNull check reads it back as
            // absent.
            jsonObj.put("music", JSONObject.NULL);
        }
        
        if (cover != null) {
            JSONObject jsonCover = new JSONObject();
            jsonCover.put("url", cover.url);
            jsonCover.put("path", cover.path);
            jsonCover.put("fileId", cover.id);
            jsonObj.put("cover", jsonCover);
        }else {
            jsonObj.put("cover", JSONObject.NULL);
        }
        
        if (header != null) {
            JSONObject jsonHeader = new JSONObject();
            jsonHeader.put("url", header.url);
            jsonHeader.put("path", header.path);
            jsonHeader.put("fileId", header.id);
            jsonObj.put("head", jsonHeader);
        } else {
            jsonObj.put("head", JSONObject.NULL);
        }
        
        if (record != null) {
            JSONObject jsonRecord = new JSONObject();
            jsonRecord.put("url", record.url);
            jsonRecord.put("fileId", record.id);
            jsonRecord.put("path", record.path);
            jsonObj.put("record", jsonRecord);
        } else {
            jsonObj.put("record", JSONObject.NULL);
        }
        
        // group is always written, as an empty array when there are no templates.
        JSONArray templateArray = new JSONArray();
        for (int i = 0; i < lstTpl.size(); i++) {
            TemplateConf conf = lstTpl.get(i);
            templateArray.put(conf.toJSON());
        }
        jsonObj.put("group", templateArray);
        return jsonObj;
    }
    
    /**
     * Appends the other slide's templates to this one; the TemplateConf objects are shared rather
     * than copied, and every other field of this slide is kept.
     */
    public void plus(Slide slide) {
        this.lstTpl.addAll(slide.lstTpl);
    }
}
