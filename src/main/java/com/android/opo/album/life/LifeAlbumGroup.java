/*
 * Day group key that also carries the description shared by its documents.
 */
package com.android.opo.album.life;

import com.android.opo.album.AlbumGroup;

public class LifeAlbumGroup extends AlbumGroup {
    public String desc;
}
