/*
 * Wires a title bar in which tapping the LinearLayout return area goes back, the left text comes
 * from the constructor argument, and the right icon calls onClickRightBtn.
 */
package com.android.opo.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.R;

/**
 * 返回按钮，标题，下一步按钮
 */
public class TitleBar2Controler extends BaseTitleBarControl {
	public ImageView rightBtn;

	public TitleBar2Controler(BaseActivity pAct, String leftStr) {
		super(pAct);
		LinearLayout returnBtn = (LinearLayout) act.findViewById(R.id.title_return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				act.onClickBack();				
			}
		});

		TextView leftTxt = (TextView) act.findViewById(R.id.title_left_txt);
		leftTxt.setText(leftStr);

		rightBtn = (ImageView) act.findViewById(R.id.title_right_btn);
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickRightBtn();
			}
		});

	}

	/**
	 * Empty hook that subclasses override to act on right icon taps, since the listener always
	 * calls this method.
	 */
	public void onClickRightBtn() {

	}
}
