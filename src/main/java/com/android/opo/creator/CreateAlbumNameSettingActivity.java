/*
 * Overrides doSave to copy the edited text into album.name and immediately call saveSuccess.
 */
package com.android.opo.creator;

import com.android.opo.album.life.LifeAlbumNameSettingActivity;

public class CreateAlbumNameSettingActivity extends LifeAlbumNameSettingActivity {

	@Override
	protected void doSave() {
		album.name = editText.getText().toString();
		saveSuccess();
	}

}
