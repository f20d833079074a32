/*
 * Expandable row controller: a content text that stays hidden until a value is set, and an arrow
 * icon rotated to 90 degrees when open and 0 when closed. isOpen tracks the state so that repeated
 * open or close calls change nothing.
 */
package com.android.opo.ui;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.opo.R;

public class ItemView1Controler extends BaseItemViewControler {
	private ImageView arrow;
	private TextView content;
	private boolean isOpen;

	public ItemView1Controler(View v) {
		super(v);
	}

	public ItemView1Controler(View v, String title) {
		super(v, title);
	}

	public ItemView1Controler(View v, int titleId) {
		super(v, titleId);
	}

	/**
	 * Content starts GONE so a row without content takes up only its title height.
	 */
	protected void init() {
		content = (TextView) v.findViewById(R.id.content);
		content.setVisibility(View.GONE);
		arrow = (ImageView) v.findViewById(R.id.arrow);
	}

	public void setContent(String s) {
		content.setVisibility(View.VISIBLE);
		content.setText(s);
	}

	public void setContent(int strId) {
		content.setVisibility(View.VISIBLE);
		content.setText(strId);
	}

	public String getContent() {
		return content.getText().toString();
	}
	
	/**
	 * Hiding the arrow also removes the row's click listener, so a row without an arrow cannot be
	 * tapped to expand.
	 */
	public final void setIconVisibility(int visibility){
		arrow.setVisibility(visibility);
		if(visibility!=View.VISIBLE){
			setOnClickListener(null);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void close(){
		// Changes only while the arrow is visible; with it hidden this does nothing and isOpen
		// keeps its old value.
		if(arrow.getVisibility()==View.VISIBLE && isOpen){
			arrow.setRotation(0);
			isOpen=!isOpen;
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void open(){
		// Same guard as close: a hidden arrow leaves both the rotation and isOpen untouched.
		if(arrow.getVisibility()==View.VISIBLE && !isOpen){
			arrow.setRotation(90);
			isOpen=!isOpen;
		}
	}

	public void setContentIcon(Drawable drawable) {
		// setCompoundDrawables draws using the drawable's own bounds, so they are set first, here
		// to its minimum size, and the icon sits left of the title.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		title.setCompoundDrawables(drawable, null, null, null);
	}

	public boolean isOpen() {
		return isOpen;
	}
	
	

}
