package com.android.opo.ui;

import android.view.View;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.R;

/**
 * Title bar wrapper that copies the activity's title into the centre text and reports the bar's
 * height and screen position.
 */
public class BaseTitleBarControl {
	protected BaseActivity act;
	public View parent;
	public TextView centerTxt;
	
	public BaseTitleBarControl(BaseActivity pAct){
		act=pAct;
		centerTxt=(TextView) act.findViewById(R.id.title_center_txt);
		parent=act.findViewById(R.id.title_bar);
		centerTxt.setText(act.getTitle());
	}
	
	public int getHeight(){
		return parent.getHeight();
	}
	
	/**
	 * Returns {x, y} of the bar's top-left corner in screen pixels; both are only meaningful once
	 * the bar has been laid out.
	 */
	public int[] getCoordinate(){
		int[] c=new int[2];
		parent.getLocationOnScreen(c);
		return c;
	}
}
