/*
 * Footer for a swipe-to-load-more list that shows either a loading row or a line of text,
 * switching between them as the swipe trigger callbacks arrive. After completion it shows one of
 * two messages, chosen by the flag set through setMax.
 */
package com.android.opo.clearlike;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.ui.recycle.SwipeLoadMoreTrigger;
import com.android.opo.ui.recycle.SwipeTrigger;

public class ClearLikePicListFootView extends LinearLayout implements SwipeTrigger, SwipeLoadMoreTrigger {

    private LinearLayout loadingLL;
    private TextView textView;
    private boolean isMax;

    public ClearLikePicListFootView(Context context) {
        this(context, null);
    }

    public ClearLikePicListFootView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClearLikePicListFootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.clear_like_pic_foot_view, this);

        loadingLL = (LinearLayout) findViewById(R.id.loading_Ll);
        textView = (TextView) findViewById(R.id.loading_null);
    }

    /**
     * The loading row replaces the text while more items load.
     */
    @Override
    public void onLoadMore() {
        loadingLL.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);
    }

    @Override
    public void onPrepare() {

    }

    /**
     * While the pull is in progress, the text prompts for release once the pull reaches at least
     * the footer's height. With height 120, a yScrolled of -130 shows the release text and -80
     * shows the swipe text. Once complete, the text keeps whatever it last showed.
     */
    @Override
    public void onMove(int yScrolled, boolean isComplete, boolean automatic) {
        if (!isComplete) {
            if (yScrolled <= -getHeight()) {
                loadingLL.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(getResources().getString(R.string.release_to_refresh));
            } else {
                loadingLL.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(getResources().getString(R.string.swipe_to_load_more));
            }
        } else {
            loadingLL.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRelease() {

    }

    /**
     * isMax picks the finished message, so setMax must be called before completion for it to take
     * effect.
     */
    @Override
    public void onComplete() {
        loadingLL.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);

        if(isMax){
            textView.setText(getResources().getString(R.string.clear_like_pic_success));
        }else {
            textView.setText(getResources().getString(R.string.refresh_to_success));
        }
    }

    @Override
    public void onReset() {

    }

    public void setMax(boolean isMax) {
        this.isMax = isMax;
    }
}
