/*
 * A bottom sheet for picking sex, which also holds the currently selected value. The owner calls
 * init with the cached value, and getCurrSex returns it until a choice is made. A click on male
 * sets 1 and a click on female sets 2, then the listener runs. The listener therefore sees the new
 * value through getCurrSex and can compare it with the cached one. Cancel changes nothing and
 * calls no listener. Every click dismisses the sheet.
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

public class SelectSexDialog extends OPODialog implements View.OnClickListener {
	private OnSexChangeListener listener;
	/**
	 * 1 after a male click and 2 after a female click. Otherwise it is whatever init last stored.
	 */
	private int sex;

	public interface OnSexChangeListener {
		public void onSexChange();
	}

	public SelectSexDialog(Context pContext, OnSexChangeListener pListener) {
		super(pContext);
		listener = pListener;
		// 添加遮罩
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// 动画
		getWindow().setWindowAnimations(R.style.from_bottom_to_top);
		// 点击取消
		setCanceledOnTouchOutside(true);
	}

	public void init(int pSex) {
		sex = pSex;
	}

	public int getCurrSex() {
		return sex;
	}

	@Override
	protected void findActiveX(View parent) {
		TextView maleTxt = (TextView) parent.findViewById(R.id.male_txt);
		TextView femaleTxt = (TextView) parent.findViewById(R.id.female_txt);
		TextView cancelTxt = (TextView) parent.findViewById(R.id.cancel_txt);

		maleTxt.setOnClickListener(this);
		femaleTxt.setOnClickListener(this);
		cancelTxt.setOnClickListener(this);
	}

	@Override
	protected View createContentView(Context pContext) {
		return LayoutInflater.from(pContext)
				.inflate(R.layout.select_sex_dialog, null);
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
			case R.id.male_txt: // 男
				// The value is set before the listener runs, so the callback reads the new choice.
				sex = 1;
				if (listener != null) {
					listener.onSexChange();
				}
				break;

			case R.id.female_txt: // 女
				sex = 2;
				if (listener != null) {
					listener.onSexChange();
				}
				break;

			default:
				break;
		}
		// Reached on every click, including cancel, which leaves sex unchanged.
		dismiss();
	}

}
