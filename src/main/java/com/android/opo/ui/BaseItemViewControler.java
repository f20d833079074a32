/*
 * Abstract base for row controllers that wrap an inflated row view, bind its R.id.title text view,
 * and expose click, title and visibility operations on that row. Subclasses look up their own
 * child views in init(), which every constructor calls once v and title are set, so init may rely
 * on both.
 */
package com.android.opo.ui;

import android.view.View;
import android.widget.TextView;

import com.android.opo.R;

public abstract class BaseItemViewControler {
	protected View v;
	public TextView title;

	public BaseItemViewControler(View v) {
		this.v = v;
		title = (TextView) v.findViewById(R.id.title);
		init();
	}

	/**
	 * Runs init again after the title is set, so any subclass init must tolerate being called more
	 * than once.
	 */
	public BaseItemViewControler(View v, String title) {
		this(v);
		setTitle(title);
		init();
	}

	public BaseItemViewControler(View v, int titleId) {
		this(v);
		setTitle(titleId);
		init();
	}

	protected abstract void init();
	
	public final void setOnClickListener(android.view.View.OnClickListener l) {
		v.setOnClickListener(l);
	}
	
	public final void setTitle(String s){
		title.setText(s);
	}
	
	public final void setTitle(int strId){
		title.setText(strId);
	}
	
	public final String getTitle(){
		return title.getText().toString();
	}
	
	public final void setVisibility(int visibility){
		v.setVisibility(visibility);
	}
	
	public final int getVisibility(){
		return v.getVisibility();
	}

}
