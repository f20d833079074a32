/*
 * Shows and hides the bottom menu bar of GalleryActivity with slide animations, and hides or shows
 * single menu slots. The constructor adds the menu view to the bottom_content_parent layout, which
 * is visible at that point, so isOpen starts as true. toggle and open flip the flag together with
 * the visibility, which keeps the two in step.
 */
package com.android.opo.gallery;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.android.opo.R;

public class BottomBarControler {
	protected String tag;
	private GalleryActivity act;
	private boolean isOpen;
	private LinearLayout parent;
	private View menuView;
	public BottomBarControler(GalleryActivity pAct, BaseMenu menu) {
		act = pAct;
		isOpen = true;
		menuView = menu.getView();
		parent = (LinearLayout) act.findViewById(R.id.bottom_content_parent);
		parent.addView(menuView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}
	
	public void toggle(){
		// Cancels any slide still running so only the new one plays.
		parent.clearAnimation();
		Animation aniSub;
		if(isOpen){
			parent.setVisibility(View.GONE);
			aniSub = AnimationUtils.loadAnimation(act, R.anim.push_down_out);
		}else{
			parent.setVisibility(View.VISIBLE);
			aniSub = AnimationUtils.loadAnimation(act, R.anim.push_up_in);
		}
		isOpen = !isOpen;
		parent.startAnimation(aniSub);
	}
	
	public void open(){
		// Does nothing when the bar is already open, unlike toggle, so repeated calls are
		// harmless.
		if(!isOpen){
			parent.clearAnimation();
			parent.setVisibility(View.VISIBLE);
			Animation aniSub = AnimationUtils.loadAnimation(act, R.anim.push_up_in);
			isOpen = !isOpen;
			parent.startAnimation(aniSub);
		}
	}
	
	/**
	 * Hides the first and third slots; setMenuViewVisable restores exactly these two.
	 */
	public void setMenuViewGone() {
		menuView.findViewById(R.id.first_icon_parent).setVisibility(View.GONE);
		menuView.findViewById(R.id.thrid_icon_parent).setVisibility(View.GONE);
	}
	
	public void setMenuViewVisable() {
		menuView.findViewById(R.id.first_icon_parent).setVisibility(View.VISIBLE);
		menuView.findViewById(R.id.thrid_icon_parent).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Touches only the second slot; the other slots keep whatever visibility they had.
	 */
	public void setPrivacyBottomMenuViewGone() {
		menuView.findViewById(R.id.second_icon_parent).setVisibility(View.GONE);
	}
	
	public void setPrivacyBottomMenuViewVisible() {
		menuView.findViewById(R.id.second_icon_parent).setVisibility(View.VISIBLE);
	}
}
