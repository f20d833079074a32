package com.android.opo.ui;

import android.view.View;
import android.widget.ImageView;

import com.android.opo.R;

/**
 * Expandable row that adds a settable icon image.
 */
public class ItemView6Controler extends ItemView1Controler {

	private ImageView icon;

	public ItemView6Controler(View v) {
		super(v);
	}

	public ItemView6Controler(View v, String title) {
		super(v, title);
	}

	public ItemView6Controler(View v, int titleId) {
		super(v, titleId);
	}

	@Override
	protected void init() {
		super.init();
		// Looked up after super.init, which binds content and arrow first.
		icon = (ImageView) v.findViewById(R.id.icon);
	}

	public void setIcon(int resId) {
		icon.setImageResource(resId);
	}
}
