/*
 * Controls a two-item top menu made of a left and a right text view. Clicks go to clickLeft and
 * clickRight, which have no body here. notifyUpdateUI draws the highlight from the public
 * selectedPos, which starts at 1 (right). Callers set selectedPos and then call notifyUpdateUI,
 * because nothing here redraws on its own.
 */
package com.android.opo.home;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.util.AppInfoMgr;

public class TopMenuControler implements View.OnClickListener {
	private Context context;

	private TextView leftMenu;
	private TextView rightMenu;
	public int selectedPos;
	
	public TopMenuControler(View pTopMenu) {
		context = pTopMenu.getContext();
		
		leftMenu = (TextView) pTopMenu.findViewById(R.id.left_menu);
		rightMenu = (TextView) pTopMenu.findViewById(R.id.right_menu);

		leftMenu.setOnClickListener(this);
		rightMenu.setOnClickListener(this);
		
		selectedPos = 1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_menu:
				clickLeft();
				break;
			case R.id.right_menu:
				clickRight();
				break;
			default:
				break;
		}
	}

	public void notifyUpdateUI() {
		// Only 0 highlights the left item. Any other value, including the starting 1, highlights
		// the right item.
		if (selectedPos == 0) {
			leftMenu.setTextColor(context.getResources()
					.getColor(R.color.common_title_bar));
			leftMenu.setBackgroundResource(R.drawable.bg_round_menu_l_click);
			rightMenu.setTextColor(Color.WHITE);
			rightMenu.setBackgroundResource(R.drawable.bg_round_menu_r_unclick);
		} else {
			leftMenu.setBackgroundResource(R.drawable.bg_round_menu_l_unclick);
			leftMenu.setTextColor(Color.WHITE);
			rightMenu.setBackgroundResource(R.drawable.bg_round_menu_r_click);
			rightMenu.setTextColor(context.getResources()
					.getColor(R.color.common_title_bar));
		}
		// Setting a background resource can replace a view's padding with the drawable's, so the
		// padding is set again after both backgrounds change.
		setPadding(leftMenu);
		setPadding(rightMenu);
	}
	
	public void clickLeft() {
		
	}
	
	public void clickRight() {
		
	}
	
	/**
	 * Padding is converted from dip on each call: 8 dip left and right, 5 dip top and bottom.
	 */
	private void setPadding(View v) {
		int l_r_padding = AppInfoMgr.get()
				.convertDip2Px(8);
		int t_b_padding = AppInfoMgr.get()
				.convertDip2Px(5);
		v.setPadding(l_r_padding, t_b_padding, l_r_padding, t_b_padding);
	}
}
