/*
 * Lets the user choose between two upload picture qualities: index 0 for normal and index 1 for
 * original, following the order of IC_IDS. The original row shows the "size" extra as megabytes.
 * Tapping a row stores its index in UserMgr and returns RESULT_OK at once.
 */
package com.android.opo.upload;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.login.UserMgr;
import com.android.opo.ui.TitleBar1Controler;

public class SelectPhotoQualityActivity  extends BaseActivity  {
	private TitleBar1Controler titleCtrl;
	private ImageView[] icArray;//选择图标
	private RelativeLayout[] parentArray;//父布局
	private String totalSize;
	/**
	 * IC_IDS and PARENT_IDS are parallel arrays, and the array index is the quality value stored
	 * in UserMgr.
	 */
	private final int[] IC_IDS = {R.id.sel_normal, R.id.sel_original};
	private final int[] PARENT_IDS = {R.id.sel_normal_parent, R.id.sel_original_parent};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.picture_quality);
		setContentView(R.layout.select_photo_quality);
		totalSize = getIntent().getStringExtra("size");
		TextView originText = (TextView)findViewById(R.id.orginal_text);
		originText.setText(String.format("%s（%sM）", getString(R.string.original),totalSize));
		titleCtrl = new TitleBar1Controler(this);
		icArray = new ImageView[IC_IDS.length];
		parentArray = new RelativeLayout[PARENT_IDS.length];
		for(int i = 0;i < IC_IDS.length;i ++) {
			icArray[i] = (ImageView)findViewById(IC_IDS[i]);
			parentArray[i] = (RelativeLayout)findViewById(PARENT_IDS[i]) ;
			parentArray[i].setOnClickListener(new ItemOnClickListener(i));
		}
		notifyUI();
	}

	private void notifyUI() {
		int quality =UserMgr.get().getUploadPicQuality();
		// A stored value past the last index is clamped, so a stored 5 shows index 1.
		if(quality > icArray.length - 1) {
			quality = icArray.length - 1;
		}
		
		icArray[quality].setVisibility(View.VISIBLE);
		// With two entries the other row is length - 1 - quality: quality 0 hides icon 1, and
		// quality 1 hides icon 0.
		icArray[icArray.length - 1 - quality].setVisibility(View.GONE);
	}
	
	private class ItemOnClickListener implements View.OnClickListener {
		private int pos;
		
		/**
		 * pos is the row index captured at creation and saved as the quality when the row is
		 * clicked.
		 */
		public ItemOnClickListener(int pos) {
			this.pos = pos;
		}
		
		@Override
		public void onClick(View v) {
			UserMgr.get().setUploadPicQuality(pos);
			Intent i = new Intent();
			setResult(RESULT_OK, i);
			onClickBack();
		}
	}
}
