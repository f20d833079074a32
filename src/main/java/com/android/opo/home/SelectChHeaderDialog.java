/*
 * A bottom sheet for choosing where a new header photo comes from. Its constructor turns on
 * dimming, the bottom-to-top animation and cancel on outside touch. The OPODialog hooks inflate
 * the layout, bind the three text items and make the window full screen width at the bottom with
 * 50% dim. Each click reports a position to the listener: 0 for camera and 1 for gallery. The
 * cancel item reports nothing, and every click dismisses the dialog.
 */
package com.android.opo.home;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.ui.dialog.OPODialog;

public class SelectChHeaderDialog extends OPODialog implements View.OnClickListener {
	private OnSelectTypeListener listener;

	public interface OnSelectTypeListener {
		/**
		 * Despite its name, this reports the chosen photo source: 0 for camera, 1 for gallery.
		 */
		public void onSexChange(int pos);
	}

	public SelectChHeaderDialog(Context pContext, OnSelectTypeListener pListener) {
		super(pContext);
		listener = pListener;
		// 添加遮罩
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// 动画
		getWindow().setWindowAnimations(R.style.from_bottom_to_top);
		// 点击取消
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void findActiveX(View parent) {
		TextView fromCamera = (TextView) parent.findViewById(R.id.from_camera);
		TextView fromGallery = (TextView) parent.findViewById(R.id.from_gallery);
		TextView cancelTxt = (TextView) parent.findViewById(R.id.cancel_txt);

		fromCamera.setOnClickListener(this);
		fromGallery.setOnClickListener(this);
		cancelTxt.setOnClickListener(this);
	}

	@Override
	protected View createContentView(Context pContext) {
		return LayoutInflater.from(pContext)
				.inflate(R.layout.select_header_type_dialog, null);
	}

	@Override
	protected void setWindowParams(WindowManager.LayoutParams params) {
		params.width = gAppInfoMgr.screenWidth;
		params.gravity = Gravity.BOTTOM;
		params.dimAmount = 0.50f; // 遮罩大小
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.from_camera: // 拍照
				if (listener != null) {
					listener.onSexChange(0);
				}
				break;

			case R.id.from_gallery: // 相册
				if (listener != null) {
					listener.onSexChange(1);
				}
				break;

			default:
				break;
		}
		// Runs after every branch, so cancel and both choices all close the sheet.
		dismiss();
	}

}
