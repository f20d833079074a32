/*
 * Album of type 3 that also holds a password, a creation time in seconds and an email. init
 * derives the id from the hashCode of the user id joined with the password, so the same pair
 * always gives the same id. init returns the instance so calls can be chained.
 */
package com.android.opo.album.privacy;

import android.content.Context;

import com.android.opo.album.Album;
import com.android.opo.home.Picture;
import com.android.opo.login.UserMgr;

public class PrivacyAlbum extends Album {
    public String password;
    public int time;
    public String email;

    public PrivacyAlbum() {
        type = 3;
    }

    public PrivacyAlbum init(Context context, String password) {
        String content = UserMgr.get().uInfo.userId + password;
        id = "privacy_album_" + content.hashCode();
        time = (int) (System.currentTimeMillis() / 1000);
        cover = new Picture();
        this.password = password;
        email = "";
        return this;
    }

}
