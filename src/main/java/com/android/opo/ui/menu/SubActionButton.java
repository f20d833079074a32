/*
 * Draws a white oval with a light grey border, size by size pixels, and sets matching layout
 * params so FloatingActionMenu places it at that size. The content view is centred and inset by a
 * fifth of the size on each side. The Builder defaults the size to 48 dp.
 */
package com.android.opo.ui.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A round button of a FloatingActionMenu, holding a content view (usually an icon) in its middle.
 */
public class SubActionButton extends FrameLayout {

	public SubActionButton(Context context, View contentView, int size) {
		super(context);
		GradientDrawable background = new GradientDrawable();
		background.setShape(GradientDrawable.OVAL);
		background.setColor(Color.WHITE);
		// The border is size/40 but at least 1 px; for example, 144 px gives 3 px.
		background.setStroke(Math.max(1, size / 40), Color.LTGRAY);
		setBackground(background);
		setClickable(true);
		setLayoutParams(new LayoutParams(size, size));
		if (contentView != null) {
			// For example, 144 px gives 28 px on each side, leaving 88 px for the content.
			int padding = size / 5;
			LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			params.setMargins(padding, padding, padding, padding);
			addView(contentView, params);
		}
	}

	public static class Builder {
		private Context context;
		private View contentView;
		private int size;

		public Builder(Context context) {
			this.context = context;
			// For example, 48 dp at density 3 gives 144 px.
			size = Math.round(48 * context.getResources().getDisplayMetrics().density);
		}

		/**
		 * The builder may be reused: each build() takes the content view set last.
		 */
		public Builder setContentView(View contentView) {
			this.contentView = contentView;
			return this;
		}

		public SubActionButton build() {
			return new SubActionButton(context, contentView, size);
		}
	}

}
