/*
 * Holds an album summary filled from JSON by set. equals and hashCode use only albumId, so two
 * instances of the same album match in collections whatever their other fields hold.
 */
package com.android.opo.upload;

import com.android.opo.OPONode;
import com.android.opo.home.Picture;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleAlbum extends OPONode implements Serializable {
	public String albumId;
	public String albumName;
	public String desc;
	public Picture picture;//封面图
	public String themeName;//相册所选模板的名称
	public String versionName;//相册版本名称
	public int userNum;//相册用户数

	@Override
	public void set(JSONObject json) throws JSONException {
		albumId = getString(json, "albumId");
		albumName = getString(json, "albumName");
		desc = getString(json, "desc");
		// The cover is optional. picture stays null when "cover" is missing or JSON null.
		if(!json.isNull("cover")) {
			picture = new Picture();
			picture.set(json.getJSONObject("cover"));
		}
		themeName = getString(json, "themeName");
		versionName = getString(json, "versionName");
		userNum = getInt(json, "userNum");
	}

	@Override
	public boolean equals(Object o) {
		if(o instanceof SimpleAlbum) {
			SimpleAlbum other = (SimpleAlbum) o;
			// Both equals and hashCode dereference albumId, so an instance should be filled by set
			// before it is compared or hashed.
			if(other.albumId.equals(this.albumId)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return albumId.hashCode();
	}
}
