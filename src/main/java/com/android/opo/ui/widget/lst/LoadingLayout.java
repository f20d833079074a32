/*
 * Builds both header styles in code when constructed and switches between them by visibility: a
 * centred row with the pull image, spinner and two labels, and a full-size LoadView. onPull is
 * called while the user pulls, refreshing when the refresh starts and reset when it ends; the
 * label setters change the texts those steps show. In the LoadView style onPull hands the pull
 * fraction to the squares, and refreshing starts a repeating animation that reset cancels.
 */
package com.android.opo.ui.widget.lst;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Header of PullToRefreshBase: a spinner (or the pull image) beside the label and the "last
 * updated" line, or, in the LoadView style, the app's four-square animation.
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private LinearLayout mTextStyleParent;
	private ImageView mHeaderImage;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;
	private TextView mSubHeaderText;
	private LoadView mLoadView;
	/**
	 * Decides which child is visible and whether LoadView gets pull and animation values; the text
	 * row is updated in both styles.
	 */
	private boolean mLoadViewStyle;
	private ValueAnimator mLoadAnimator;

	private CharSequence mPullLabel = "下拉刷新";
	private CharSequence mReleaseLabel = "松开刷新";
	private CharSequence mRefreshingLabel = "正在刷新…";

	public LoadingLayout(Context context) {
		super(context);
		mTextStyleParent = new LinearLayout(context);
		mTextStyleParent.setOrientation(LinearLayout.HORIZONTAL);
		mTextStyleParent.setGravity(Gravity.CENTER_VERTICAL);
		// 24 dp box for both the pull image and the spinner.
		int size = LoadView.dip2px(context, 24);
		mHeaderImage = new ImageView(context);
		mHeaderImage.setVisibility(View.GONE);
		mTextStyleParent.addView(mHeaderImage, size, size);
		mHeaderProgress = new ProgressBar(context);
		mHeaderProgress.setIndeterminate(true);
		mHeaderProgress.setVisibility(View.GONE);
		mTextStyleParent.addView(mHeaderProgress, size, size);

		LinearLayout labels = new LinearLayout(context);
		labels.setOrientation(LinearLayout.VERTICAL);
		labels.setGravity(Gravity.CENTER_HORIZONTAL);
		labels.setPadding(LoadView.dip2px(context, 10), 0, 0, 0);
		mHeaderText = new TextView(context);
		mHeaderText.setTextColor(Color.DKGRAY);
		mHeaderText.setText(mPullLabel);
		labels.addView(mHeaderText);
		mSubHeaderText = new TextView(context);
		mSubHeaderText.setTextColor(Color.GRAY);
		mSubHeaderText.setVisibility(View.GONE);
		labels.addView(mSubHeaderText);
		mTextStyleParent.addView(labels);
		addView(mTextStyleParent, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		mLoadView = new LoadView(context);
		mLoadView.setVisibility(View.GONE);
		addView(mLoadView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	void setLoadViewStyle(boolean loadViewStyle) {
		mLoadViewStyle = loadViewStyle;
		mLoadView.setVisibility(loadViewStyle ? View.VISIBLE : View.GONE);
		mTextStyleParent.setVisibility(loadViewStyle ? View.GONE : View.VISIBLE);
	}

	/**
	 * scale is the pulled distance over the header height; 1 or more means releasing refreshes.
	 */
	void onPull(float scale) {
		if (mLoadViewStyle) {
			// Capped at 1, so past the release point the squares stay fully pulled.
			mLoadView.setPull(Math.min(scale, 1f));
		}
		// For example, pulled to 1.2 header heights, the label reads the release text and LoadView
		// gets 1.
		mHeaderText.setText(scale >= 1f ? mReleaseLabel : mPullLabel);
		// The image shows only once setLoadingDrawable has given it a drawable.
		mHeaderImage.setVisibility(mHeaderImage.getDrawable() != null ? View.VISIBLE : View.GONE);
		mHeaderProgress.setVisibility(View.GONE);
	}

	void refreshing() {
		mHeaderText.setText(mRefreshingLabel);
		mHeaderImage.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		if (mLoadViewStyle) {
			// The squares keep spreading and closing until the refresh completes.
			mLoadAnimator = ValueAnimator.ofFloat(0f, 1f);
			// With REVERSE repeats the value runs 0 to 1 and back, so one spread and close takes
			// 1.2 s.
			mLoadAnimator.setDuration(600);
			mLoadAnimator.setRepeatCount(ValueAnimator.INFINITE);
			mLoadAnimator.setRepeatMode(ValueAnimator.REVERSE);
			mLoadAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mLoadView.setPull((Float) animation.getAnimatedValue());
				}
			});
			mLoadAnimator.start();
		}
	}

	void reset() {
		// Cancelling ends the infinite repeats; clearing the field makes a second reset skip this.
		if (mLoadAnimator != null) {
			mLoadAnimator.cancel();
			mLoadAnimator = null;
		}
		mHeaderText.setText(mPullLabel);
		mHeaderProgress.setVisibility(View.GONE);
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshText) {
		// Used from the next refreshing call; the text shown now stays, unlike setPullLabel, which
		// updates it at once.
		mRefreshingLabel = refreshText;
	}

	@Override
	public void setLoadingDrawable(Drawable loadingDrawable) {
		mHeaderImage.setImageDrawable(loadingDrawable);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
		mHeaderText.setText(pullLabel);
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		// Shown from the next onPull that reaches the release point.
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mHeaderText.setTypeface(tf);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mSubHeaderText.setText(label);
		// A null or empty label hides the line so it takes no space.
		mSubHeaderText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setRefreshingLabalColor(int color) {
		// Takes a colour resource id, not a colour value.
		mHeaderText.setTextColor(getResources().getColor(color));
	}

}
