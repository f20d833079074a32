/*
 * Shows the system album's name, description, theme and photo count from the album and theme
 * passed in the starting intent. Tapping the description or theme row opens an editor with the
 * album under request code 149. An OK result replaces the album, saves its theme id, description
 * and name to the "device_data" preferences, reloads the theme from its config file and refreshes
 * the rows. Back returns the current album and theme with RESULT_OK.
 */
package com.android.opo.album.system;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.setting.ChoiceThemeActivity;
import com.android.opo.ui.ItemView1Controler;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;

public class SystemAlbumSettingActivity extends BaseActivity implements
		View.OnClickListener {

	private ItemView1Controler nameCtrl;

	private ItemView1Controler descCtrl;

	private ItemView1Controler themeCtrl;

	private ItemView1Controler photoCountCtrl;

	private ItemView1Controler authCtrl;

	private ItemView1Controler pushCtrl;

	private SystemAlbum album;

	private SystemAlbumTheme theme;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.system_album_setting);
		// Both extras are required: notifyUpdateUI reads album fields and can fall back to
		// theme.name.
		album = (SystemAlbum) getIntent().getSerializableExtra("album");
		theme = (SystemAlbumTheme) getIntent().getSerializableExtra("theme");

		setContentView(R.layout.system_album_setting);
		initView();
	}

	private void initView() {
		new TitleBar1Controler(this);

		nameCtrl = new ItemView1Controler(findViewById(R.id.name_parent),
				R.string.name);
		// The name and photo count rows show no icon and get no click listener, so only the
		// description and theme rows open editors.
		nameCtrl.setIconVisibility(View.GONE);

		descCtrl = new ItemView1Controler(findViewById(R.id.desc_parent),
				R.string.desc);
		descCtrl.setOnClickListener(this);

		themeCtrl = new ItemView1Controler(findViewById(R.id.theme_parent),
				R.string.theme);
		themeCtrl.setOnClickListener(this);

		photoCountCtrl = new ItemView1Controler(
				findViewById(R.id.photo_count_parent), R.string.photo_count);
		photoCountCtrl.setIconVisibility(View.GONE);

		notifyUpdateUI();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// All editors share request code 149, so any of them returning OK goes through the same
		// save path.
		if (requestCode == 149
				&& resultCode == RESULT_OK) {
			album = (SystemAlbum) data.getSerializableExtra("album");
			SharedPreferences.Editor editor = OPOTools.getEditor(this,
					"device_data");
			editor.putString(
					"system_album_theme",
					album.themeId);
			editor.putString(
					"system_album_desc",
					album.desc);
			editor.putString(
					"system_album_name",
					album.name);

			// commit writes synchronously, so the values are stored before the rows are refreshed.
			editor.commit();

			String filePath = FileMgr.getThemeConfFile(this, album.themeId);
			SystemAlbumTheme newTheme = OPOTools.readOPONodeFromDiskCache(
					filePath, SystemAlbumTheme.class);
			// The loaded theme replaces the current one only if exist reports it present;
			// otherwise the earlier theme stays.
			if (newTheme.exist(this))
				theme = newTheme;

			notifyUpdateUI();
		}
	}

	private void notifyUpdateUI() {
		// Prefers the theme name held in the album and falls back to the separately passed theme.
		if (album.theme != null && !TextUtils.isEmpty(album.theme.name))
			themeCtrl.setContent(album.theme.name);
		else
			themeCtrl.setContent(theme.name);
		nameCtrl.setContent(album.name);
		descCtrl.setContent(album.desc);
		photoCountCtrl.setContent("" + album.picCount);
	}

	@Override
	public void onClick(View v) {
		Intent i = null;
		switch (v.getId()) {
		case R.id.name_parent:
			i = new Intent(this, SystemAlbumNameSettingActivity.class);
			break;
		case R.id.theme_parent:
			i = new Intent(this, ChoiceThemeActivity.class);
			break;
		case R.id.desc_parent:
			i = new Intent(this, SystemAlbumDescActivity.class);
			break;
		}
		// An id not matched above leaves i null, and nothing is started.
		if (i != null) {
			i.putExtra("album", album);
			startActivityForResult(i, 149);
			enterAnim();
		}
	}

	@Override
	public void onClickBack() {
		// Hands the album and theme, as updated by any editor results, back to the caller.
		Intent i = new Intent();
		i.putExtra("album", album);
		i.putExtra("theme", theme);
		setResult(RESULT_OK, i);
		finish();
		exitAnim();
	}
}
