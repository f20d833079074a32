/*
 * Toggle row controller: an optional icon and an image used as a switch, whose drawable changes
 * between two resources as the checked state changes.
 */
package com.android.opo.ui;

import android.view.View;
import android.widget.ImageView;

import com.android.opo.R;

public class ItemView3Controler extends BaseItemViewControler {
	private boolean isChecked;
	private ImageView cb;
	private ImageView icon;

	public ItemView3Controler(View v, boolean isCheck) {
		super(v);
		// Safe to call here because init has already bound cb inside the super constructor.
		setCheck(isCheck);
	}

	public ItemView3Controler(View v, String title, boolean isCheck) {
		super(v, title);
		setCheck(isCheck);
	}

	public ItemView3Controler(View v, int titleId, boolean isCheck) {
		super(v, titleId);
		setCheck(isCheck);
	}

	protected void init() {
		icon = (ImageView) v.findViewById(R.id.icon);
		icon.setVisibility(View.GONE);
		cb = (ImageView) v.findViewById(R.id.check_box);
	}
	
	public void setIcon(int resId){
		icon.setVisibility(View.VISIBLE);
		icon.setImageResource(resId);
	}
	
	public boolean isCheck(){
		return isChecked;
	}

	/**
	 * Only records the state and redraws; nothing is notified, and clicks do not toggle it here.
	 */
	public void setCheck(boolean isCheck) {
		isChecked = isCheck;
		if (isChecked) {
			cb.setImageResource(R.drawable.ic_push_open);
		} else {
			cb.setImageResource(R.drawable.ic_push_close);
		}
	}
}
