/*
 * Row controller with a picture and an arrow icon; picture is public, so callers set its image
 * directly.
 */
package com.android.opo.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.opo.R;

public class ItemView2Controler extends BaseItemViewControler {
	public ImageView picture;
	private ImageView arrow;
	private TextView content;

	public ItemView2Controler(View v) {
		super(v);
	}

	public ItemView2Controler(View v, String title) {
		super(v, title);
	}

	public ItemView2Controler(View v, int titleId) {
		super(v, titleId);
	}

	protected void init() {
		picture = (ImageView) v.findViewById(R.id.picture);
		arrow = (ImageView) v.findViewById(R.id.arrow);
	}
	
	/**
	 * Only changes the arrow's visibility; unlike ItemView1Controler it leaves the row's click
	 * listener in place.
	 */
	public final void setIconVisibility(int visibility){
		arrow.setVisibility(visibility);
	}
	

}
