/*
 * An Album whose type field is set to 4 on construction.
 */
package com.android.opo.album.system;

import com.android.opo.album.Album;

/**
 * 系统相册
 */
public class SystemAlbum extends Album {

	
	public SystemAlbum(){
		super();
		type = 4;
	}
	
}
