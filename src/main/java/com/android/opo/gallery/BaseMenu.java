/*
 * Base for the gallery bottom menus. The constructor inflates the horizontal menu layout, looks up
 * four icon slots and an extra slot, and registers the menu itself as the click listener of all
 * five slot parents. Subclasses set the icons and implement onClick, telling the slots apart by
 * view id. getView hands the inflated root to BottomBarControler, which adds it to the screen.
 */
package com.android.opo.gallery;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.R;

public abstract class BaseMenu implements  View.OnClickListener {
	protected GalleryActivity act;
	protected View parent;
	
	/**
	 * Only these parents get the listener, so a subclass's onClick sees the parent ids, not the
	 * icon ids.
	 */
	protected RelativeLayout firstParent,secondParent,thridParent,fourthParent,ectParent;
	protected ImageView firstIcon,secondIcon,thridIcon,fourthIcon;
	/**
	 * Only the first two slots get a text view here.
	 */
	protected TextView firstText,secondTxt;
	
	public BaseMenu(GalleryActivity pAct){
		act = pAct;
		parent = View.inflate(act, R.layout.hor_gallay_menu, null);
		firstIcon = (ImageView) parent.findViewById(R.id.first_icon);
		firstParent = (RelativeLayout) parent.findViewById(R.id.first_icon_parent);
		firstText = (TextView) parent.findViewById(R.id.first_text);
		firstParent.setOnClickListener(this);
		
		secondParent = (RelativeLayout) parent.findViewById(R.id.second_icon_parent);
		secondIcon = (ImageView) parent.findViewById(R.id.second_icon);
		secondTxt = (TextView) parent.findViewById(R.id.second_text);
		secondParent.setOnClickListener(this);
		
		thridParent = (RelativeLayout) parent.findViewById(R.id.thrid_icon_parent);
		thridIcon = (ImageView) parent.findViewById(R.id.thrid_icon);
		thridParent.setOnClickListener(this);
		
		fourthParent = (RelativeLayout) parent.findViewById(R.id.fourth_icon_parent);
		fourthIcon = (ImageView) parent.findViewById(R.id.fourth_icon);
		fourthParent.setOnClickListener(this);
		
		ectParent = (RelativeLayout) parent.findViewById(R.id.photo_etc_parent);
		ectParent.setOnClickListener(this);
	}

	protected View getView() {
		return parent;
	}

}
