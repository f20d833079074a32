/*
 * Wires a title bar with two back controls, a tappable title with a rotating arrow, and a
 * right-hand text view. A tap on either the title or the arrow first rotates the arrow through
 * toggle and then calls onClickCenterTxt, an empty hook that subclasses override.
 */
package com.android.opo.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.R;

/**
 * 取消/返回按钮，可展开的标题，右侧文本
 */
public class TitleBar3Controler extends BaseTitleBarControl {

	public TextView cancelTxt;
	public ImageView returnIc;
	public TextView rightText;
	public ImageView arrowImg;
	private boolean isOpen;
	public TitleBar3Controler(BaseActivity pAct) {
		super(pAct);
		cancelTxt = (TextView) act.findViewById(R.id.title_cancel_btn);
		cancelTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				act.onClickBack();
			}
		});
		
		returnIc = (ImageView) act.findViewById(R.id.title_return_btn);
		returnIc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				act.onClickBack();
			}
		});
		
		centerTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggle();
				onClickCenterTxt();
			}
		});
		arrowImg = (ImageView) act.findViewById(R.id.title_center_arrow);
		arrowImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				toggle();
				onClickCenterTxt();
			}
		});
		
		rightText = (TextView) act.findViewById(R.id.title_right_txt);

	}
	
	/**
	 * 构造方法，
	 * @param pAct
	 * @param isShowCenterContent 是否显示标题和下拉的箭头
	 */
	public TitleBar3Controler(BaseActivity pAct,boolean isShowCenterContent) {
		this(pAct);
		// With the center hidden, toggle finds the arrow gone and does nothing.
		if (!isShowCenterContent) {
			arrowImg.setVisibility(View.GONE);
			centerTxt.setVisibility(View.GONE);
		}
	}

	public void onClickCenterTxt() {
	}
	
	
	/**
	 * 动画效果
	 */
	public void toggle(){
		// isOpen flips only while the arrow is visible, so a hidden arrow keeps its last open
		// state.
		if (arrowImg.getVisibility()==View.VISIBLE) {
			// Stops any rotation still running before the new one starts.
			arrowImg.clearAnimation();
			Animation animation;
			// A closed arrow rotates up and an open one rotates down, so successive taps
			// alternate.
			if (!isOpen) {
				animation = AnimationUtils.loadAnimation(act, R.anim.rotate_up);
			}else {
				animation = AnimationUtils.loadAnimation(act, R.anim.rotate_down);
			}
			isOpen = !isOpen;
			arrowImg.startAnimation(animation);
		}
	}

}
