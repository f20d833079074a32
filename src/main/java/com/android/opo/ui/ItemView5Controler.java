/*
 * Expandable row with a flag image that is hidden by default and shown on request.
 */
package com.android.opo.ui;

import android.view.View;
import android.widget.ImageView;

import com.android.opo.R;

public class ItemView5Controler extends ItemView1Controler {
	private ImageView flagIV;

	public ItemView5Controler(View v) {
		super(v);
	}

	public ItemView5Controler(View v, String title) {
		super(v, title);
	}

	public ItemView5Controler(View v, int titleId) {
		super(v, titleId);
	}

	@Override
	protected void init() {
		super.init();
		flagIV = (ImageView) v.findViewById(R.id.flag);
		// INVISIBLE rather than GONE keeps the flag's space, so the layout does not shift when it
		// is shown.
		flagIV.setVisibility(View.INVISIBLE);
	}

	public void showOrHideFlag(boolean isShow) {
		if (isShow) {
			flagIV.setVisibility(View.VISIBLE);
		} else {
			flagIV.setVisibility(View.INVISIBLE);
		}
	}

}
