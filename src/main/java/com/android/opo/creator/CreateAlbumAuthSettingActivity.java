/*
 * Reuses the life-album permission screen while an album is being created. It shows the notice
 * text and relabels the secrecy option. On save it stores the chosen isPublic on the album and
 * calls saveSuccess, without sending anything itself.
 */
package com.android.opo.creator;

import android.os.Bundle;
import android.view.View;

import com.android.opo.R;
import com.android.opo.album.life.LifeAlbumAuthSettingActivity;

public class CreateAlbumAuthSettingActivity extends LifeAlbumAuthSettingActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    noticeTv.setVisibility(View.VISIBLE);
	    secrecyTV.setText(R.string.public_member);
	}
	
	@Override
    protected void doSave(final int isPublic) {
        album.isPublic = isPublic;
        saveSuccess();
    }

}
