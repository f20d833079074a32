/*
 * Shows a three-page swipeable connection guide whose last page can finish the activity with a
 * result for the caller. onCreate reads the "type" and "need_back" extras, then initView inflates
 * every page up front, fills it from the parallel ITEM_IDS and ITEM_STRINGS tables, and builds a
 * matching row of indicator dots. A page-change listener keeps currentPosition and the dots in
 * step, and each page's button reads currentPosition to decide between advancing and finishing.
 * The adapter only attaches and detaches the pre-built views, so page content is fixed once
 * initView returns.
 */
package com.android.opo.connect;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.ui.FixedSpeedScroller;
import com.android.opo.util.AppInfoMgr;
import com.android.opo.util.OPOTools;

import java.lang.reflect.Field;

public class ConnectGuideActivity extends BaseActivity{

	/**
	 * View ids looked up in every inflated page, by index: 0 title, 1 image, 2 description, 3
	 * action button, 4 back icon; initView relies on this order.
	 */
	private static final int[] ITEM_IDS = new int[] {
		R.id.connect_guide_1,
		R.id.connect_guide_2,
		R.id.connect_guide_3,
		R.id.connect_guide_4,
		R.id.back_Iv,
		};

	/**
	 * One row per page: three string resources for title, description and button text, then the
	 * image background drawable; the row count must match the 3 pages built in initView.
	 */
	private static final int[][] ITEM_STRINGS = new int[][] {
		{
			R.string.connect_guide_one_1,
			R.string.connect_guide_one_2,
			R.string.connect_guide_one_3,
			R.drawable.bg_connect_guide_1
		},
		
		{	
			R.string.connect_guide_two_1,
			R.string.connect_guide_two_2,
			R.string.connect_guide_two_3,
			R.drawable.bg_connect_guide_2
		},
		
		{
			R.string.connect_guide_three_1,
			R.string.connect_guide_three_2,
			R.string.connect_guide_three_3,
			R.drawable.bg_connect_guide_3
		},
	};

	ViewPager viewPager;
	PagerAdapter adapter;
	private View[] views;
	private TextView[] tvtitle;
	private TextView[] tvdesc;
	private TextView[] btn;
	private ImageView[] img;
	/**
	 * Starts at 0 and changes only in onPageSelected, so the button handlers see the page the user
	 * is on.
	 */
	private int currentPosition;
	private LinearLayout guideViews;
	private ImageView[] guideImgs;
	private ImageView[] backIv;
	private TextView[] wifiNames;
	int requestCode;
	private String wifiId;
	private boolean needBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusColor(R.color.title_bar_login_color);
		setContentView(R.layout.connect_guide);
		// -1 means no "type" extra was passed, and the finishing button then returns RESULT_OK
		// with no data instead of echoing the type.
		requestCode = getIntent().getIntExtra("type", -1);
		needBack = getIntent().getBooleanExtra("need_back", false);
		initView();
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.connect_view_page);
		// Replaces ViewPager's private mScroller with a FixedSpeedScroller using a linear
		// interpolator; if reflection fails, the exceptions are swallowed and the default scroller
		// remains.
		try {
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(
					viewPager.getContext(), new LinearInterpolator());
			mScroller.set(viewPager, scroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
		// With three pages, keeping two off-screen on each side keeps every page attached wherever
		// the user is.
		viewPager.setOffscreenPageLimit(2);
		guideViews = (LinearLayout) findViewById(R.id.view);
		views = new View[3];
		tvtitle = new TextView[views.length];
		tvdesc = new TextView[views.length];
		btn = new TextView[views.length];
		img = new ImageView[views.length];
		wifiNames = new TextView[views.length];
		backIv = new ImageView[views.length];
		guideImgs = new ImageView[views.length];
		for (int i = 0; i < views.length; i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.connect_guide_item,
					null);
			tvtitle[i] = (TextView) view.findViewById(ITEM_IDS[0]);
			img[i] = (ImageView) view.findViewById(ITEM_IDS[1]);
			tvdesc[i] = (TextView) view.findViewById(ITEM_IDS[2]);
			btn[i] = (TextView) view.findViewById(ITEM_IDS[3]);
			backIv[i] = (ImageView)view.findViewById(ITEM_IDS[4]);
			wifiNames[i] = (TextView)view.findViewById(R.id.wifi_name);
			tvtitle[i].setText(ITEM_STRINGS[i][0]);
			tvdesc[i].setText(ITEM_STRINGS[i][1]);
			btn[i].setText(ITEM_STRINGS[i][2]);
			img[i].setBackgroundResource(ITEM_STRINGS[i][3]);
			btn[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Position 2 is the last page, so only there does the button close the guide;
					// from page 0, two taps reach page 2 and a third finishes.
					if (currentPosition == 2) {
						if(requestCode == -1){
							setResult(RESULT_OK);							
						}else{
							setResult(RESULT_OK, new Intent().putExtra("type", requestCode));							
						}
						finish();
					} else {
						// Moving one page forward fires onPageSelected, which updates
						// currentPosition.
						viewPager.arrowScroll(View.FOCUS_FORWARD);
					}
				}
			});
			backIv[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onClickBack();
				}
			});
			// Only the last page can show the Wi-Fi name, and only when OPOTools.isWifi reports
			// Wi-Fi; elsewhere the view is INVISIBLE, so the layout does not shift.
			if(OPOTools.isWifi(this) && i == views.length -1){
				WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				wifiId = wifiInfo != null ? wifiInfo.getSSID() : null;
				// With an empty or missing SSID the text stays as inflated, but the view is still
				// made visible below.
				if(!TextUtils.isEmpty(wifiId)){
					wifiNames[i].setText(getString(R.string.connect_guide_current_connect, wifiId));					
				}
				wifiNames[i].setVisibility(View.VISIBLE);
			}else{
				wifiNames[i].setVisibility(View.INVISIBLE);
			}
			// The back icon appears only on the last page and only with need_back=true; otherwise
			// GONE takes no space.
			if(needBack && i == views.length-1){
				backIv[i].setVisibility(View.VISIBLE);
			}else{
				backIv[i].setVisibility(View.GONE);
			}
			views[i] = view;
			guideImgs[i] = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// 2dp on each side gives 4dp between neighbouring dots.
			lp.setMargins(AppInfoMgr.get().convertDip2Px(2), 0,
					AppInfoMgr.get().convertDip2Px(2), 0);
			guideImgs[i].setLayoutParams(lp);
			guideImgs[i].setBackgroundResource(R.drawable.ic_connect_guide_un_sel);
			// onPageSelected does not fire for the initial page 0, so the first dot is marked
			// selected here.
			if (i == 0) {
				guideImgs[i].setBackgroundResource(R.drawable.ic_connect_guide_sel);
			}
			guideViews.addView(guideImgs[i]);
		}

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				// The fixed 3 matches views.length, so exactly one dot gets the selected drawable.
				for (int i = 0; i < 3; i++) {
					if (currentPosition == i) {
						guideImgs[i]
								.setBackgroundResource(R.drawable.ic_connect_guide_sel);
					} else {
						guideImgs[i]
								.setBackgroundResource(R.drawable.ic_connect_guide_un_sel);
					}
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		adapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so identity comparison
				// is enough.
				return view == object;
			}

			@Override
			public int getCount() {
				return views.length;
			}

			@Override
			public View instantiateItem(ViewGroup container, int position) {
				container.addView(views[position]);
				return views[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// Only detaches; the view stays in views so instantiateItem can add it back.
				container.removeView((View) object);
			}
		};
		viewPager.setAdapter(adapter);
	}
}
