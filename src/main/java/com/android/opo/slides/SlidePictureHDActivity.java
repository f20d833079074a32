/*
 * Reuses the picture picker to replace one slide picture: it reads the slide config and the target
 * indices, allows a single selection and, on confirm, passes the chosen AlbumDoc to
 * ConvertImageAndDownSlide. When that finishes its work, the activity closes with RESULT_OK.
 */
package com.android.opo.slides;

import android.os.Bundle;

import com.android.opo.album.AlbumDoc;
import com.android.opo.selector.PictureHDActivity;
import com.android.opo.ui.dialog.OPOProgressDialog;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;

public class SlidePictureHDActivity extends PictureHDActivity{
	
	private Slide slide;
	private OPOProgressDialog progressDialog;
	private int tplIdx, picIdx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//读取Slide配置文件
		slide = OPOTools.readOPONodeFromDiskCache(FileMgr.getSlideConfFile(this), Slide.class);	
		tplIdx = getIntent().getIntExtra("tplIdx", 0);
		picIdx = getIntent().getIntExtra("picIdx", 0);
	}
	
	@Override
	protected boolean isSelectPictureLimit() {
		// Clears any earlier selection and reports that no limit was reached.
		mapImageSelect.clear();
		return false;
	}

	@Override
	protected int getLimitCount() {
		return 1;
	}

	@Override
	protected void ensure() {
		// With nothing selected, confirming does nothing and the activity stays open.
		if (mapImageSelect.size() > 0) {
			AlbumDoc child = mapImageSelect.values().iterator().next();
			new SlideSimplePictureSelectorActivity.ConvertImageAndDownSlide(this, child, slide, tplIdx, picIdx){
				@Override
				protected void finishCallBack() {
					SlidePictureHDActivity.this.setResult(RESULT_OK);
					SlidePictureHDActivity.this.finish();
				};
			}.todo();
		}
	}

}
