/*
 * Binds the return icon and right-hand text of a title bar in the given activity, and routes
 * return taps to the activity's back handling.
 */
package com.android.opo.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.R;

/**
 * 返回按钮 标题 右边事件 标题
 */
public class TitleBar1Controler extends BaseTitleBarControl {
	/**
	 * 标题右侧文本
	 */
	public TextView rightTxt;
	/**
	 * 返回按钮
	 */
	public ImageView returnBtn;

	public TitleBar1Controler(BaseActivity pAct) {
		super(pAct);
		rightTxt = (TextView) act.findViewById(R.id.title_right_txt);
		returnBtn = (ImageView) act.findViewById(R.id.title_return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				act.onClickBack();
			}
		});

	}

	/**
	 * INVISIBLE keeps the button's space, so the title does not shift.
	 */
	public void hideLeftButton() {
		returnBtn.setVisibility(View.INVISIBLE);
	}

}
