/*
 * Expandable row that adds an extra content container and an add button to ItemView1Controler.
 */
package com.android.opo.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.opo.R;

public class ItemView4Controler extends ItemView1Controler {
	public LinearLayout otherContent;
	private ImageView addBtn;

	public ItemView4Controler(View v) {
		super(v);
	}

	public ItemView4Controler(View v, String title) {
		super(v, title);
	}

	public ItemView4Controler(View v, int titleId) {
		super(v, titleId);
	}
	
	/**
	 * Hiding the button also drops its click listener.
	 */
	public void setAddBtnVisibility(int visibility) {
		addBtn.setVisibility(visibility);
		if(visibility!=View.VISIBLE){
			addBtn.setOnClickListener(null);
		}
	}

	@Override
	protected void init() {
		// super.init must run first so that the content and arrow views are bound.
		super.init();
		otherContent = (LinearLayout) v.findViewById(R.id.other_content);
		addBtn = (ImageView) v.findViewById(R.id.add_btn);
	}
	
	public void setAddBtnClickListener(View.OnClickListener l){
		addBtn.setOnClickListener(l);
	}
	
	

}
