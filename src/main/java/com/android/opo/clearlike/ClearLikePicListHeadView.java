/*
 * A pull-to-refresh header that swaps between a loading row and a hint text as a swipe goes on.
 * Its children come from the clear_like_pic_foot_view layout. onMove shows the pull or release
 * hint, onRefresh shows the loading row, and onComplete shows the success text until the next
 * move.
 */
package com.android.opo.clearlike;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.ui.recycle.SwipeRefreshTrigger;
import com.android.opo.ui.recycle.SwipeTrigger;

public class ClearLikePicListHeadView extends LinearLayout implements SwipeTrigger, SwipeRefreshTrigger{
	
	 private LinearLayout loadingLL;
	 private TextView textView;
	 
	public ClearLikePicListHeadView(Context context) {
        this(context, null);
    }

    public ClearLikePicListHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClearLikePicListHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.clear_like_pic_foot_view, this);
        loadingLL = (LinearLayout) findViewById(R.id.loading_Ll);
        textView = (TextView) findViewById(R.id.loading_null);
    }

   
	@Override
	public void onRefresh() {
		loadingLL.setVisibility(View.VISIBLE);
		textView.setVisibility(View.GONE);
	}

	@Override
	public void onPrepare() {
	}

	@Override
	public void onMove(int yScrolled, boolean isComplete, boolean automatic) {
		// Skipped once the swipe is complete, so the success text set by onComplete is not
		// overwritten.
		if (!isComplete) {
            loadingLL.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            // The view's own height is the release threshold: with a height of 120 px, a scroll of
            // 80 shows the pull hint and a scroll of 130 shows the release hint.
            if (yScrolled < getHeight()) {
            	textView.setText(getResources().getString(R.string.swipe_to_refresh));
            } else {
            	textView.setText(getResources().getString(R.string.release_to_refresh));
            }
        }
	}

	@Override
	public void onRelease() {
	}

	@Override
	public void onComplete() {
		loadingLL.setVisibility(View.GONE);
		textView.setVisibility(View.VISIBLE);
		textView.setText(getResources().getString( R.string.refresh_to_success));
	}

	@Override
	public void onReset() {
	}

}
