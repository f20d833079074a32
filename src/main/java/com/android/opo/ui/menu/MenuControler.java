/*
 * Builds a floating action menu with up to four sub-items laid out on an arc around menuParent. It
 * reacts to the menu opening and closing by rotating the menu icon and fading a shade view in or
 * out. The constructor takes icon resources from getSubMenuResIds, pairs each with a fixed view
 * id, and gives every item the same click listener, which can tell items apart by id. Callers can
 * query or close the menu and test whether a touch falls on a sub-item.
 */
package com.android.opo.ui.menu;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.opo.R;

@SuppressLint("NewApi")
public class MenuControler implements FloatingActionMenu.MenuStateChangeListener {

	private Context context;
	private View shadeView;
	private FrameLayout menuParent;
	private ImageView menuContent;
	
	private FloatingActionMenu rightLowerMenu;
	private FrameLayout[] subMenus;

	public MenuControler(Context pContext, View parent,
			View.OnClickListener pListener) {
		context = pContext;
		shadeView=parent.findViewById(R.id.shade);
		menuParent = (FrameLayout) parent.findViewById(R.id.menu_parent);
		menuParent.setVisibility(View.VISIBLE);
		menuContent = (ImageView) parent.findViewById(R.id.menu_content);
		shadeView.setBackgroundColor(context.getResources().getColor(R.color.shadow_color));
		shadeView.setVisibility(View.GONE);

		int[] resIds = getSubMenuResIds();
		int[] ids = getSubMenuIds();
		// Each icon needs an id, and only four ids exist. With more icons, the constructor stops
		// here, and rightLowerMenu and subMenus are never built.
		if (resIds.length > ids.length) {
			return;
		}
		
		int startAngle, endAngle, r;
		// Arc angles and radius depend on the item count: two items span 190 to 261 degrees, three
		// or four span 180 to 270, and any other count uses the three-item radius.
		switch (resIds.length) {
		case 2:
			startAngle=190;
			endAngle=261;
			r=context.getResources().getDimensionPixelSize(R.dimen.action_menu_radius_2);
			break;
		case 3:
			startAngle=180;
			endAngle=270;
			r=context.getResources().getDimensionPixelSize(R.dimen.action_menu_radius_3);
			break;
		case 4:
			startAngle=180;
			endAngle=270;
			r=context.getResources().getDimensionPixelSize(R.dimen.action_menu_radius_4);
			break;
		default:
			startAngle=180;
			endAngle=270;
			r=context.getResources().getDimensionPixelSize(R.dimen.action_menu_radius_3);
			break;
		}

		// One builder is reused; each loop pass sets a fresh ImageView as the content before
		// building the next item.
		SubActionButton.Builder rLSubBuilder = new SubActionButton.Builder(context);

		FloatingActionMenu.Builder builder = new FloatingActionMenu.Builder(context)
				.setStartAngle(startAngle).setEndAngle(endAngle).setRadius(r)
				.setStateChangeListener(this).attachTo(menuParent);
		subMenus = new FrameLayout[resIds.length];
		for (int i = 0, len = resIds.length; i < len; i++) {
			ImageView icon = new ImageView(context);
			icon.setImageResource(resIds[i]);
			subMenus[i]=rLSubBuilder.setContentView(icon).build();
			subMenus[i].setId(ids[i]);
			subMenus[i].setOnClickListener(pListener);
			builder.addSubActionView(subMenus[i]);
		}
		rightLowerMenu = builder.build();
	}

	protected int[] getSubMenuResIds() {
		return new int[] { R.drawable.ic_action_chat_light,
				R.drawable.ic_action_camera_light,
				R.drawable.ic_action_video_light, R.drawable.ic_action_place_light };
	}
	
	private int[] getSubMenuIds() {
		return new int[] { R.id.menu_1,R.id.menu_2,R.id.menu_3,R.id.menu_4 };
	}

	@Override
	public void onMenuOpened(FloatingActionMenu menu) {
		// Clearing the animation and resetting the rotation first makes the icon always turn from
		// 0 to -135 degrees, even if an earlier animation was still running.
		menuContent.clearAnimation();
		menuContent.setRotation(0f);
		PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(
				View.ROTATION, -135f);
		ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(
				menuContent, pvhR);
		animation.start();
		
		// The shade is made visible before its fade starts, and fill-after keeps the final alpha
		// once the animation ends.
		shadeView.clearAnimation();
		shadeView.setVisibility(View.VISIBLE);
		Animation shadeAnim=AnimationUtils.loadAnimation(context, R.anim.alpha_out);
		shadeAnim.setFillAfter(true);
		shadeView.startAnimation(shadeAnim);
	}

	@Override
	public void onMenuClosed(FloatingActionMenu menu) {
		menuContent.clearAnimation();
		menuContent.setRotation(-135f);
		PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(
				View.ROTATION, 0f);
		ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(
				menuContent, pvhR);
		animation.start();
		
		shadeView.clearAnimation();
		final Animation shadeAnim=AnimationUtils.loadAnimation(context, R.anim.alpha_in);
		shadeAnim.setFillAfter(true);
		shadeAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation a) {
			}

			@Override
			public void onAnimationRepeat(Animation a) {
			}

			@Override
			public void onAnimationEnd(Animation a) {
				// If the menu was reopened before this fade ended, startAnimation replaced the
				// shade's animation. The shade is therefore hidden only when this fade is still
				// the current one.
				if (shadeView.getAnimation() == shadeAnim) {
					shadeView.setVisibility(View.GONE);
				}
			}
		});
		shadeView.startAnimation(shadeAnim);
	}

	public boolean isOpen() {
		return rightLowerMenu.isOpen();
	}

	public void close() {
		rightLowerMenu.close(true);
	}

	/**
	 * 判断点击点是否在子菜单视图上
	 * @param ev
	 * @return
	 */
	public boolean isRangeOfSubMenu(MotionEvent ev) {
		boolean isRangeOf=false;
		for (int i = 0,len=subMenus.length; i < len; i++) {
			if(inRangeOfView(subMenus[i], ev)){
				isRangeOf=true;
				break;
			}
		}
		return isRangeOf;
	}
	
	private boolean inRangeOfView(View view, MotionEvent ev){  
	    int[] location = new int[2];  
	    view.getLocationOnScreen(location);  
	    int x = location[0];  
	    int y = location[1];  
	    // Edges count as inside. For a view at screen position (100, 200) sized 50 by 40, an x
	    // from 100 to 150 and a y from 200 to 240 match, using the event's getX and getY.
	    if (ev.getX() < x || ev.getX() > (x + view.getWidth()) 
	            || ev.getY() <y || ev.getY() > (y + view.getHeight())){
	        return false;
	    }  
	    return true;  
	}  
	
	
	/**
	 * 设置菜单图标
	 *
	 */
	public void setMenuActionIcon(int resid){
		menuParent.setBackgroundResource(resid);
	}
	
	public void hide(){
		menuParent.setVisibility(View.GONE);
	}
}
