/*
 * Extends AlbumGroup with an int count field and an Address field.
 */
package com.android.opo.album.system;

import com.android.opo.album.AlbumGroup;
import com.android.opo.home.Address;

public class SystemAlbumGroup extends AlbumGroup
{
    public int count;
    public Address address;
}
