/*
 * The Builder collects angles, radius (default 100 dp), the main view and the sub views. build
 * passes them to the constructor, which makes each click on the main view toggle the menu. Opening
 * adds every sub view to the window's content view, centred on the main view, and slides it out by
 * radius along its share of the arc. Closing slides each one back and removes it. The open flag is
 * shared by both paths and by the close-animation callbacks, and the listener hears of each change
 * as soon as the state flips.
 */
package com.android.opo.ui.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A main action view that, when tapped, opens its sub-action views on an arc around itself and
 * closes them on the next tap. Angles are in degrees, clockwise from three o'clock as on the
 * screen: 180 is left of the button, 270 above it.
 */
public class FloatingActionMenu {

	public interface MenuStateChangeListener {
		void onMenuOpened(FloatingActionMenu menu);

		void onMenuClosed(FloatingActionMenu menu);
	}

	private static final int DURATION = 300;

	private View mainActionView;
	private int startAngle;
	private int endAngle;
	private int radius;
	private List<View> subActionViews;
	private MenuStateChangeListener stateChangeListener;
	private boolean open;

	public FloatingActionMenu(View mainActionView, int startAngle, int endAngle, int radius,
			List<View> subActionViews, MenuStateChangeListener stateChangeListener) {
		this.mainActionView = mainActionView;
		this.startAngle = startAngle;
		this.endAngle = endAngle;
		this.radius = radius;
		this.subActionViews = subActionViews;
		this.stateChangeListener = stateChangeListener;
		mainActionView.setClickable(true);
		mainActionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(true);
			}
		});
	}

	public boolean isOpen() {
		return open;
	}

	private void toggle(boolean animated) {
		if (open) {
			close(animated);
		} else {
			open(animated);
		}
	}

	/**
	 * The sub-action views are added to the window's content view, first at the centre of the main
	 * view, then moved out to the arc.
	 */
	private void open(boolean animated) {
		if (open) {
			return;
		}
		// If there is no content view, the menu stays closed and nothing is added.
		ViewGroup container = (ViewGroup) mainActionView.getRootView().findViewById(android.R.id.content);
		if (container == null) {
			return;
		}
		open = true;
		int[] mainLoc = new int[2];
		int[] containerLoc = new int[2];
		mainActionView.getLocationOnScreen(mainLoc);
		container.getLocationOnScreen(containerLoc);
		// The centre is in container coordinates. For example, a 150 px main view at screen (900,
		// 1500) with the container at (0, 80) gives centerX 975 and centerY 1495.
		int centerX = mainLoc[0] - containerLoc[0] + mainActionView.getWidth() / 2;
		int centerY = mainLoc[1] - containerLoc[1] + mainActionView.getHeight() / 2;

		int count = subActionViews.size();
		// A full circle would put the first and last button on the same spot.
		int span = endAngle - startAngle;
		// For example, 180 to 270 with 3 views divides by 2, giving 180, 225 and 270. A full 0 to
		// 360 circle with 4 views divides by 4, giving 0, 90, 180 and 270.
		int divisions = (Math.abs(span) >= 360 || count <= 1) ? count : count - 1;
		for (int i = 0; i < count; i++) {
			View sub = subActionViews.get(i);
			ViewGroup.LayoutParams lp = sub.getLayoutParams();
			// A positive size in the sub view's own layout params wins, as a SubActionButton sets;
			// otherwise the main view's size is used.
			int w = lp != null && lp.width > 0 ? lp.width : mainActionView.getWidth();
			int h = lp != null && lp.height > 0 ? lp.height : mainActionView.getHeight();
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
			params.leftMargin = centerX - w / 2;
			params.topMargin = centerY - h / 2;
			// The view may still sit in the container if a close slide was cut short by this
			// reopen.
			if (sub.getParent() != null) {
				((ViewGroup) sub.getParent()).removeView(sub);
			}
			container.addView(sub, params);

			// With radius 300 at 225 degrees, dx and dy are both about -212, up and left, because
			// screen y grows downward.
			double angle = Math.toRadians(startAngle + (divisions == 0 ? 0 : (double) span * i / divisions));
			float dx = (float) (radius * Math.cos(angle));
			float dy = (float) (radius * Math.sin(angle));
			// Cancelling a running close slide fires its end callback, which sees open already
			// true and leaves the view in place.
			sub.animate().cancel();
			if (animated) {
				sub.setTranslationX(0);
				sub.setTranslationY(0);
				sub.setAlpha(0f);
				// setListener(null) clears the close listener that the view's animator would
				// otherwise keep.
				sub.animate().translationX(dx).translationY(dy).alpha(1f).setDuration(DURATION).setListener(null);
			} else {
				sub.setTranslationX(dx);
				sub.setTranslationY(dy);
				sub.setAlpha(1f);
			}
		}
		if (stateChangeListener != null) {
			stateChangeListener.onMenuOpened(this);
		}
	}

	/**
	 * The sub-action views move back to the main view and are removed from the window.
	 */
	public void close(boolean animated) {
		if (!open) {
			return;
		}
		open = false;
		for (final View sub : subActionViews) {
			sub.animate().cancel();
			if (animated) {
				sub.animate().translationX(0).translationY(0).alpha(0f).setDuration(DURATION)
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								// A reopen may begin before this slide ends; the view is then left
								// in the container.
								if (!open) {
									removeFromParent(sub);
								}
							}
						});
			} else {
				removeFromParent(sub);
			}
		}
		// onMenuClosed fires immediately, before the slide back finishes.
		if (stateChangeListener != null) {
			stateChangeListener.onMenuClosed(this);
		}
	}

	private static void removeFromParent(View view) {
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	public static class Builder {
		private int startAngle = 180;
		private int endAngle = 270;
		private int radius;
		private View actionView;
		private List<View> subActionViews = new ArrayList<View>();
		private MenuStateChangeListener stateChangeListener;

		public Builder(Context context) {
			// For example, 100 dp at density 3 gives a 300 px radius.
			radius = Math.round(100 * context.getResources().getDisplayMetrics().density);
		}

		public Builder setStartAngle(int startAngle) {
			this.startAngle = startAngle;
			return this;
		}

		public Builder setEndAngle(int endAngle) {
			this.endAngle = endAngle;
			return this;
		}

		public Builder setRadius(int radius) {
			this.radius = radius;
			return this;
		}

		public Builder setStateChangeListener(MenuStateChangeListener listener) {
			stateChangeListener = listener;
			return this;
		}

		public Builder attachTo(View actionView) {
			this.actionView = actionView;
			return this;
		}

		public Builder addSubActionView(View subActionView) {
			subActionViews.add(subActionView);
			return this;
		}

		public FloatingActionMenu build() {
			return new FloatingActionMenu(actionView, startAngle, endAngle, radius, subActionViews,
					stateChangeListener);
		}
	}

}
