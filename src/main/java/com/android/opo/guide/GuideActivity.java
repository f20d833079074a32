/*
 * Runs a five-page onboarding pager. onCreate inflates every page layout into lstViews, gives them
 * to an inline PagerAdapter and binds one dot ImageView per page from the dot container. The
 * adapter attaches and detaches those same views as the pager asks. When it builds the last page,
 * it wires a click that stores the "is_guided" flag in the "device_data" preferences and opens
 * login. onPageSelected keeps exactly one dot disabled, and that dot marks the visible page.
 */
package com.android.opo.guide;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.login.LoginV2Activity;
import com.android.opo.util.OPOTools;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	
	private ViewPager mViewPager;
	
	/**
	 * The length of this array also fixes how many dots are read, so the layout_dot container
	 * needs at least this many ImageView children.
	 */
	private static final int[] LAYOUT_ID = {R.layout.guide_page_1, R.layout.guide_page_2, R.layout.guide_page_3, R.layout.guide_page_4, R.layout.guide_page_5};
	
	private ImageView[] mArrayImgDocs;
	
	private int mCurIndex;
	
	/**
	 * Filled once in onCreate, and adapter positions index straight into it.
	 */
	private List<View> lstViews = new ArrayList<View>();
    
    private PagerAdapter adapter = new PagerAdapter() {
		
		@Override
		public void startUpdate(View container) {
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(lstViews.get(position));
		}
		
		@Override
		public int getCount() {
			return lstViews.size();
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(lstViews.get(position), 0);
			
			// Only the last page gets the start click; the lookup runs on the whole pager
			// container, not on the page just added.
			if (position == lstViews.size()-1) {
				LinearLayout startBtn = (LinearLayout) container.findViewById(R.id.page_parent);
				startBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// commit writes the flag synchronously, before the activity finishes.
						OPOTools.getEditor(GuideActivity.this, "device_data").putBoolean("is_guided", true).commit();
						toLoginActivity();
					}
				});
			}
			
			// Returning the page view itself lets isViewFromObject match it with equals.
			return lstViews.get(position);
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0.equals(arg1);
		}
		
		@Override
		public void finishUpdate(View container) {
		}
		
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}
		
		@Override
		public Parcelable saveState() {
			return null;
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		
		for(int i=0; i<LAYOUT_ID.length; i++) {
			// Inflated with a null parent, so the page root's layout params are not resolved at
			// inflation.
			View pageView = LayoutInflater.from(this).inflate(LAYOUT_ID[i], null);
			lstViews.add(pageView);
		}

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(this);
		
		LinearLayout ll = (LinearLayout) findViewById(R.id.layout_dot);
		mArrayImgDocs = new ImageView[LAYOUT_ID.length];
		for (int i = 0; i < mArrayImgDocs.length; i++) {
			// Dots are taken by child position, so dot i belongs to page i; enabled means the page
			// is not current.
			mArrayImgDocs[i] = (ImageView) ll.getChildAt(i);
			mArrayImgDocs[i].setEnabled(true);
		}
		mCurIndex = 0;
		mArrayImgDocs[mCurIndex].setEnabled(false);
	}
	
	public void toLoginActivity() {
		Intent i = new Intent(this, LoginV2Activity.class);
		startActivity(i);
		finish();
		enterAnim();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
    public void onPageSelected(int position) {
        // The bounds check protects the dot array, and the index check skips reselecting the same
        // page. Example: moving from page 0 to 2 disables dot 2, re-enables dot 0 and sets
        // mCurIndex to 2.
        if (position >= 0 && position <= LAYOUT_ID.length - 1 && mCurIndex != position) {
            mArrayImgDocs[position].setEnabled(false);
            mArrayImgDocs[mCurIndex].setEnabled(true);
 
            mCurIndex = position;
        }
	}
}
