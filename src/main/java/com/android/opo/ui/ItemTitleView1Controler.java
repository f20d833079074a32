/*
 * Controller for a section header row with a title, a count text and a count image, and with click
 * and touch listeners attached to the whole row. Unlike the other row controllers it does not
 * extend BaseItemViewControler and looks up its own view ids.
 */
package com.android.opo.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.opo.R;

public class ItemTitleView1Controler {
	protected View view;
	protected TextView titleTv,countTv;
	protected ImageView countImg;

	/**
	 * title is a string resource id and countPic a drawable resource id.
	 */
	public ItemTitleView1Controler(View view, int title, int countPic) {
		super();
		this.view = view;
		titleTv = (TextView) view.findViewById(R.id.title_view_title);
		countTv = (TextView) view.findViewById(R.id.title_view_count);
		countImg = (ImageView) view.findViewById(R.id.title_view_countIv);
		titleTv.setText(title);
		countImg.setImageResource(countPic);
	}

	public void setCountTv(String count) {
		countTv.setText(count);
	}
	
	public void setTitleTv(String title){
		titleTv.setText(title);
	}
	
	public final void setOnClickListener(android.view.View.OnClickListener l) {
		view.setOnClickListener(l);
	}
	
	/**
	 * Hides the row by setting it GONE.
	 */
	public void setViewVisable(){
		view.setVisibility(View.GONE);
	}
	
	/**
	 * Registers on the whole row, not on countImg, so it replaces any listener set through
	 * setOnClickListener.
	 */
	public void setCountImgListener(View.OnClickListener l){
		view.setOnClickListener(l);
	}
	
	public void setOnTouchListener(View.OnTouchListener l){
		view.setOnTouchListener(l);
	}
	
}
