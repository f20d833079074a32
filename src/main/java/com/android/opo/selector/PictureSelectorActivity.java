/*
 * Base for the picture picker screens. onCreate sets the subclass's layout, reads the saved list
 * position and offset from the extras, and picks an ISelectPicture handler from the "request"
 * code. Activity results are passed on to that handler. onDestroy cancels network requests tagged
 * TAG and drops the shared doc list cache.
 */
package com.android.opo.selector;

import android.content.Intent;
import android.os.Bundle;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;

public abstract class PictureSelectorActivity extends BaseActivity {
	protected Bundle data;
	protected ISelectPicture iSelectPic;
	protected int lstSelPos;
	protected int lstSelY;
	protected int requestCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before a subclass's onCreate continues after super, so its
		// findViewById calls find the views.
		setContentView(getLayoutId());
		data = getIntent().getExtras();
		if (data == null)
			data = new Bundle();
		// Missing keys read as 0, i.e. the top of the list.
		lstSelPos = data.getInt("pic_selor_lst_pos");
		lstSelY = data.getInt("pic_selor_list_y");
		iSelectPic = getSelectPicture();
	}

	protected abstract int getLayoutId();

	protected abstract void refreshGridView();

	protected abstract int getFoldListIdx();

	protected abstract int getCurrScrollPosition();

	protected abstract int getCurrScrollY();

	/**
	 * Also stores requestCode. 101 and 104 give the upload handler, 102 the header one, 145 and
	 * 146 the cover one, and 157 the privacy one; any other code, including a missing one (0),
	 * falls back to upload.
	 */
	protected ISelectPicture getSelectPicture() {
		ISelectPicture selectPic;
		requestCode = data.getInt("request", 0);
		switch (requestCode) {
		case 101:
		case 104:
			selectPic = new Upload2SelectPicture(this);
			break;
		case 102:
			selectPic = new CHHeader2SelectPicture(this);
			break;
		case 145:
		case 146:
			selectPic = new CHCover2SelectPicture(this);
			break;
		case 157:
			selectPic = new Privacy2SelectPicture(this);
			break;
		default:
			selectPic = new Upload2SelectPicture(this);
			break;
		}
		return selectPic;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		iSelectPic.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GlobalXUtil.get().cancelRequest(TAG);
		// Removes the list that PictureHDActivity reads, so that screen must be opened while this
		// one is alive.
		GlobalXUtil.get().removeAlbumDocCache("pic_selor_album_list");
	}

}
