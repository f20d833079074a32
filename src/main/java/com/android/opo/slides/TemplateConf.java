/*
 * Models one slide template's configuration and converts it to and from the JSON the server uses.
 * A template has picture slots (Image, under "res"), text captions, optional extra data files and
 * a thumbnail. set fills the lists from JSON and toJSON writes the same keys back.
 * ConvertImageAndDownSlide edits Image entries in place between the two. Image and Data read
 * optional fields through OPONode's getString/getInt helpers, while the template-level keys use
 * strict getters that throw when a key is missing.
 */
package com.android.opo.slides;

import com.android.opo.OPONode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateConf extends OPONode {
	public String id;
	/**
	 * set appends to these lists rather than replacing them, so calling it twice on one object
	 * duplicates every entry.
	 */
	public List<Image> lstImage = new ArrayList<Image>();
	public List<Text> lstText = new ArrayList<Text>();
	public List<Data> lstData = new ArrayList<Data>();
	public String thumbURL;
	public String thumbId;
	@Override
	public void set(JSONObject json) throws JSONException {
		// "tid", "res", "text" and "thumb" are required; a missing one throws JSONException before
		// the rest is read.
		id = json.getString("tid");
		
		JSONArray tmpJSON = json.getJSONArray("res");
		for (int j = 0; j < tmpJSON.length(); j++) {
			JSONObject tmpChild = tmpJSON.getJSONObject(j);
			Image image = new Image();
			image.set(tmpChild);
			lstImage.add(image);
		}
		
		JSONArray textJSON = json.getJSONArray("text");
		for (int j = 0; j < textJSON.length(); j++) {
			Text text = new Text();
			JSONObject tmpChild = textJSON.getJSONObject(j);
			String content = tmpChild.getString("text");
			text.content = content;
			lstText.add(text);
		}
		//先做非空判断，再取
		if(!json.isNull("data")){
			JSONArray dataJSONArr = json.getJSONArray("data");
			for(int j = 0; j < dataJSONArr.length(); j++){
				Data node = new Data();
				node.set(dataJSONArr.getJSONObject(j));
				lstData.add(node);
			}
		}
		
		JSONObject thumbJSON = json.getJSONObject("thumb");
		thumbURL = thumbJSON.getString("url");
		thumbId = thumbJSON.getString("fileId");
	}
	
	@Override
	public JSONObject toJSON() throws JSONException {
		// Writes the same keys set reads. "data" is always written, as an empty array when there
		// are no entries, even if the source omitted it.
		JSONObject templateConfJSON = new JSONObject();
		templateConfJSON.put("tid", id);
		JSONArray imagesJSON = new JSONArray();
		
		for (int j = 0; j < lstImage.size(); j++) {
			Image tmpChild = lstImage.get(j);
			imagesJSON.put(tmpChild.toJSON());
		}
		
		JSONArray textsJSON = new JSONArray();
		for (int j = 0; j < lstText.size(); j++) {
			Text text = lstText.get(j);
			JSONObject textJSON = new JSONObject();
			textJSON.put("text", text.content);
			textsJSON.put(textJSON);
		}
		
		JSONArray dataJSONArr = new JSONArray();
		for(int i = 0; i < lstData.size(); i++){
			Data data = lstData.get(i);
			dataJSONArr.put(data.toJSON());
		}
		
		JSONObject thumbJSON = new JSONObject();
		thumbJSON.put("url", thumbURL);
		thumbJSON.put("fileId", thumbId);
		
		templateConfJSON.put("res", imagesJSON);
		templateConfJSON.put("text", textsJSON);
		templateConfJSON.put("thumb", thumbJSON);
		templateConfJSON.put("data", dataJSONArr);
		return templateConfJSON;
	}

	
	/**
	 * One picture slot: the full picture (url or local path plus file id), a thumbnail, a filter,
	 * rotation, crop corners and size. url and path are used as alternatives, as
	 * ConvertImageAndDownSlide sets one and nulls the other.
	 */
	public static class Image extends OPONode implements Serializable {
		private static final long serialVersionUID = 1L;
		public String url = "";
		public String id = "";
		public String path = "";
		public String desc = "";
		public String thumbURL = "";
		public String thumbId = "";
		public int filter;
		public int degree;
		//剪切
		public int startX;
		public int startY;
		public int width;
		public int height;
		public int endX;
		public int endY;
		//备用
		public String backupPath = "";
		@Override
		public void set(JSONObject json) throws JSONException {
			// "pic" is required here, and the picture's url, id, path and backup path are nested
			// inside it; the other fields sit at the top level of the slot object.
			JSONObject picJSON = json.getJSONObject("pic");
			url = getString(picJSON, "url");
			id = getString(picJSON, "fileId");
			path = getString(picJSON, "path");
			backupPath = getString(picJSON, "backup_path");
			// The "cuvers" key is stored in the filter field and written back under the same key.
			filter = getInt(json, "cuvers");
			desc = getString(json, "desc");
			degree = getInt(json, "degree");
			startX = getInt(json, "startX");
			endX = getInt(json, "endX");
			startY = getInt(json, "startY");
			endY = getInt(json, "endY");
			width = getInt(json, "width");
			height = getInt(json, "height");
			// The thumbnail is optional on input; when absent, thumbURL and thumbId keep their
			// initial empty strings.
			if (!json.isNull("thumb")) {
				JSONObject thumbJSON = json.getJSONObject("thumb");
				thumbURL = thumbJSON.getString("url");
				thumbId = thumbJSON.getString("fileId");
			}
		}
		@Override
		public JSONObject toJSON() throws JSONException {
			// Always writes a "thumb" object, even if it holds only the empty defaults, so a slot
			// without one gains it after a round trip.
			JSONObject imageJSON = new JSONObject();
			imageJSON.put("cuvers", filter);
			imageJSON.put("desc", desc);
			imageJSON.put("degree", degree);
			
			JSONObject jsonPic = new JSONObject();
			jsonPic.put("url", url);
			jsonPic.put("fileId", id);
			jsonPic.put("path", path);
			jsonPic.put("backup_path", backupPath);
			
			JSONObject jsonThumb = new JSONObject();
			jsonThumb.put("url", thumbURL);
			jsonThumb.put("fileId", thumbId);
			
			imageJSON.put("startX", startX);
			imageJSON.put("startY", startY);
			imageJSON.put("endX", endX);
			imageJSON.put("endY", endY);
			imageJSON.put("width", width);
			imageJSON.put("height", height);
			
			imageJSON.put("thumb", jsonThumb);
			imageJSON.put("pic", jsonPic);
			return imageJSON;
		}
	}
	
	/**
	 * Only the caption string; TemplateConf parses and writes it inline rather than through set
	 * and toJSON.
	 */
	public static class Text{
		public String content = "";
	}
	
	/**
	 * Extra file reference with url, fileId and path, round-tripped with the same three keys.
	 */
	public static class Data extends OPONode {
		public String url = "";
		public String fileId = "";
		public String path = "";
		@Override
		public void set(JSONObject json) throws JSONException {
			url = getString(json, "url");
			fileId = getString(json, "fileId");
			path = getString(json, "path");
		}
		@Override
		public JSONObject toJSON() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("url", url);
			json.put("fileId", fileId);
			json.put("path", path);
			return json;
		}
		
	}
}
