/*
 * Marks a theme as a life-album theme; it adds nothing to AlbumTheme.
 */
package com.android.opo.album.life;

import com.android.opo.album.AlbumTheme;

public class LifeAlbumTheme extends AlbumTheme {
}
