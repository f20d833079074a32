/*
 * Tab strip for a ViewPager: builds one fixed-width TextView tab per title inside a horizontal
 * scroll view, slides an indicator under the tabs as pages scroll, recolours the selected tab and
 * scrolls the strip so it stays visible. Tab width is screen width divided by column, so column
 * tabs fill the screen. The constructor binds the views from the activity and registers itself as
 * the pager's page change listener; tabs are added afterwards with setIndicateContent and pages
 * with setPagerAdapter.
 */
package com.android.opo.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.util.AppInfoMgr;
import com.nineoldandroids.view.ViewHelper;

public class PagerSlidingTabStrip implements ViewPager.OnPageChangeListener {
	private static final String TAG = PagerSlidingTabStrip.class.getSimpleName();
	private Context context;
	private HorizontalScrollView scrollView;
	private LinearLayout parent;
	private View indicate;
	private ViewPager viewPager;

	/**
	 * Default number of tabs that fit across the screen.
	 */
	private static final int MAX_COLUMN = 6;
	/**
	 * Selected page index, updated in onPageSelected; it picks the highlighted tab and the scroll
	 * direction.
	 */
	private int currIndex = 0;
	private int column = 0;

	public PagerSlidingTabStrip(BaseActivity act) {
		this(act, MAX_COLUMN);
	}

	public PagerSlidingTabStrip(BaseActivity act, int column) {
		this.column = column;
		init(act);
	}

	private void init(BaseActivity act) {
		scrollView = (HorizontalScrollView) act.findViewById(R.id.indicate_content_scroll);
		viewPager = (ViewPager) act.findViewById(R.id.view_page);
		context = scrollView.getContext();
		parent = (LinearLayout) act.findViewById(R.id.indicate_content_parent);
		indicate = act.findViewById(R.id.indicate);
		setIndicateWidth();
		viewPager.setOnPageChangeListener(this);
	}

	public void setVisibility(int visibility) {
		scrollView.setVisibility(visibility);
	}

	/**
	 * Tabs are children of parent in page order, so child i is the tab for page i.
	 */
	private void refreshTextColor() {
		for (int i = 0; i < parent.getChildCount(); i++) {
			TextView t = getTextView(i);
			if (i == currIndex)
				t.setTextColor(context.getResources().getColor(R.color.main_color_one));
			else
				t.setTextColor(context.getResources().getColor(R.color.text_one));
		}
	}

	/**
	 * Appends one tab per string, so calling it again adds more tabs instead of replacing them;
	 * each tab is one tile wide with 5dp vertical padding and selects page i when clicked.
	 */
	public void setIndicateContent(String[] strArray) {
		int padding = AppInfoMgr.get().convertDip2Px(5);
		for (int i = 0; i < strArray.length; i++) {
			TextView t = new TextView(context);
			t.setText(strArray[i]);
			t.setTextColor(context.getResources().getColor(R.color.slide_title_line_color));
			t.setGravity(Gravity.CENTER);
			t.setPadding(0, padding, 0, padding);
			t.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					context.getResources().getDimensionPixelSize(R.dimen.indicate_text_size));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getTileWidth(),
					LinearLayout.LayoutParams.MATCH_PARENT);
			parent.addView(t, params);
			t.setOnClickListener(new TagOnClickListener(i));
		}
	}

	/**
	 * Same as the string version but takes string resource ids and adds no vertical padding.
	 */
	public void setIndicateContent(int[] strIds) {
		for (int i = 0; i < strIds.length; i++) {
			TextView t = new TextView(context);
			t.setText(strIds[i]);
			t.setTextColor(context.getResources().getColor(R.color.slide_title_line_color));
			t.setGravity(Gravity.CENTER);
			t.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					context.getResources().getDimensionPixelSize(R.dimen.indicate_text_size));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getTileWidth(),
					LinearLayout.LayoutParams.MATCH_PARENT);
			parent.addView(t, params);
			t.setOnClickListener(new TagOnClickListener(i));
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Offset is tileWidth times (position + positionOffset); with a 1080px screen and column 6
		// the tile is 180, so halfway from page 1 to 2 gives 180 * 1.5 = 270px.
		int n = (int) (getTileWidth() * positionOffset + getTileWidth() * position);
		ViewHelper.setTranslationX(indicate, n);
	}

	@Override
	public void onPageSelected(int position) {
		// Moving forward scrolls the selected tab to the left edge; moving back to a page below
		// column resets the scroll to 0. With tile 180 and column 6, going back to page 3 scrolls
		// to 0 instead of 540, while going back to page 7 scrolls to 1260.
		int dirction = 1;
		if (position < currIndex) {
			dirction = -1;
		}
		currIndex = position;
		refreshTextColor();
		int scrollX = position * getTileWidth();
		if (dirction == -1) {
			if (position < column) {
				scrollX = 0;
			}
		}
		scrollView.scrollTo(scrollX, 0);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	private TextView getTextView(int index) {
		return (TextView) parent.getChildAt(index);
	}

	private class TagOnClickListener implements View.OnClickListener {

		private int pos;

		public TagOnClickListener(int pos) {
			this.pos = pos;
		}

		@Override
		public void onClick(View view) {
			// Selection then arrives in onPageSelected, which recolours the tabs and scrolls the
			// strip.
			viewPager.setCurrentItem(pos);
		}

	}

	public void setPagerAdapter(PagerAdapter adapter, int index) {
		// Adapter is installed before jumping to index, so that the index refers to a page of this
		// adapter.
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(index);
	}

	private void setIndicateWidth() {
		// Sizes the indicator's parent to column tiles and the indicator to one tile less 15dp on
		// each side; with tile 180 and 3px per dp that is 180 - 90 = 90px. Only the params fields
		// are changed, which takes effect because this runs in the constructor before the first
		// layout.
		RelativeLayout indicateParent = (RelativeLayout) indicate.getParent();
		RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) indicateParent.getLayoutParams();
		parentParams.width = getTileWidth() * column;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicate.getLayoutParams();
		params.width = getTileWidth() - AppInfoMgr.get().convertDip2Px((15)) * 2;
	}

	private int getTileWidth() {
		// Integer division drops the remainder, e.g. 1080 / 7 = 154 leaves 2px unused, and a
		// column of 0 throws ArithmeticException.
		return AppInfoMgr.get().screenWidth / column;
	}

}
