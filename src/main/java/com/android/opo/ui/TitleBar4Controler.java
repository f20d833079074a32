/*
 * Wires a title bar with a return icon that calls the activity's back handling, a right icon that
 * calls the onClickRightIc1 hook, and a right text view left for callers to fill.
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
public class TitleBar4Controler extends BaseTitleBarControl {
	/**
	 * 返回按钮
	 */
	public ImageView returnBtn;
	public ImageView rightImage;
	public TextView rightText;

	public TitleBar4Controler(BaseActivity pAct) {
		super(pAct);
		returnBtn = (ImageView) pAct.findViewById(R.id.title_return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				pAct.onClickBack();
			}
		});
		// The same view is looked up again through act, and its new listener replaces the one set
		// just above.
		returnBtn = (ImageView) act.findViewById(R.id.title_return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				act.onClickBack();
			}
		});
		
		rightImage = (ImageView) pAct.findViewById(R.id.right_ic_1);
		rightImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onClickRightIc1();
			}
		});
		rightText = (TextView) pAct.findViewById(R.id.title_right_txt);

	}


	/**
	 * Empty by default; subclasses override it to handle right icon taps.
	 */
	public void onClickRightIc1() {
	}
	

}
