/*
 * Album name editor for system albums: doSave rejects an empty name with a warning toast,
 * otherwise stores it on album and returns the album as the "album" extra with RESULT_OK, then
 * calls onClickBack.
 */
package com.android.opo.album.system;

import android.content.Intent;
import android.text.TextUtils;

import com.android.opo.R;
import com.android.opo.album.life.LifeAlbumNameSettingActivity;
import com.android.opo.ui.dialog.OPOToast;

public class SystemAlbumNameSettingActivity extends LifeAlbumNameSettingActivity {

	@Override
	protected void doSave() {
		String name = editText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            OPOToast.show(R.drawable.ic_warning, R.string.empty_album_name);
        } else {
            album.name = name;
            saveSuccess();
        }
	}

	@Override
	protected void saveSuccess() {
		Intent intent = new Intent();
        intent.putExtra("album", album);
        setResult(RESULT_OK, intent);
        onClickBack();
	}

}
