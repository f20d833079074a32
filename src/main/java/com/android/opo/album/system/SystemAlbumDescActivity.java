/*
 * Saves an edited album description only in memory, and simply goes back when the text is
 * unchanged.
 */
package com.android.opo.album.system;

import com.android.opo.album.life.LifeAlbumDescActivity;

public class SystemAlbumDescActivity extends LifeAlbumDescActivity {

	@Override
	protected void doSave() {
		String tempDesc = editText.getText().toString();
		if (tempDesc.equals(album.desc)) {
			onClickBack();
		} else {
			album.desc = tempDesc;
			saveSuccess();
		}
	}
}
