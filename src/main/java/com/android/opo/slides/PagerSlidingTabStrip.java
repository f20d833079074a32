/*
 * Keeps a horizontally scrolling row of text tabs in step with a ViewPager, all found by id in the
 * given activity. The constructor sizes the indicator to one tab and registers itself as the
 * pager's page listener. setIndicateContent then adds one tab per title, each a sixth of the
 * screen wide, and clicking a tab selects its page. While the pager scrolls, the indicator slides
 * under the tabs; on each selection the tabs are recoloured and the strip is scrolled.
 */
package com.android.opo.slides;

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

/**
 * 处理文字指示器自定义的控件，并完成联动
 */
public class PagerSlidingTabStrip implements ViewPager.OnPageChangeListener {

    private static final String TAG = PagerSlidingTabStrip.class.getSimpleName();

    /** 一屏最多显示的文字单元数量 */
    private static final int MAX_COLUMN = 6;

    /** 当前选中的要滑动的位置 */
    private int currIndex = 0;

    private HorizontalScrollView scrollView;

    private LinearLayout parent;

    private View indicate;

    private ViewPager viewPager;

    private BaseActivity act;

    public PagerSlidingTabStrip(BaseActivity pAct) {
        this.act = pAct;
        this.scrollView = (HorizontalScrollView) pAct.findViewById(R.id.indicate_content_scroll);
        this.parent = (LinearLayout) pAct.findViewById(R.id.indicate_content_parent); // 文字索引的父控件
        this.indicate = pAct.findViewById(R.id.indicate);  // 跟随手势滑动的指示器控件
        this.viewPager = (ViewPager) pAct.findViewById(R.id.view_page); // Pager控件

        // The indicator must be a child of a RelativeLayout, or the cast in setIndicateWidth
        // fails.
        setIndicateWidth();  // 设置指示器的宽度
        this.viewPager.setOnPageChangeListener(this);
    }

    /**
     * 控制当前控件的显示，隐藏
     * 
     * @param visibility
     *            是否显示的参数
     */
    public void setVisibility(int visibility) {
        scrollView.setVisibility(visibility);
    }

    /**
     * 刷新文字颜色，选中项高亮
     */
    private void refreshTextColor() {
        // Every child of parent is cast to TextView, so parent should hold only the tabs added by
        // setIndicateContent.
        for (int i = 0; i < parent.getChildCount(); i++) {
            TextView t = getTextView(i);
            if (i == currIndex) {
                t.setTextColor(act.getResources().getColor(R.color.common_title_bar));
            } else {
                t.setTextColor(act.getResources().getColor(R.color.slide_title_line_color));
            }
        }
    }

    /**
     * 外界传入索引的数据
     */
    public void setIndicateContent(String[] strArray) {
        int padding = AppInfoMgr.get().convertDip2Px(5);
        for (int i = 0; i < strArray.length; i++) {
            TextView t = new TextView(act);
            t.setText(strArray[i]);
            t.setTextColor(act.getResources().getColor(R.color.slide_title_line_color));
            t.setGravity(Gravity.CENTER);
            t.setPadding(0, padding, 0, padding);
            t.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    act.getResources().getDimensionPixelSize(R.dimen.indicate_text_size));
            // Every tab gets the same width, which matches the indicator and the offsets used in
            // onPageScrolled and onPageSelected.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getTileWidth(),
                    LinearLayout.LayoutParams.MATCH_PARENT);
            parent.addView(t, params);
            t.setOnClickListener(new TagOnClickListener(i));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        /** 当手势造成滑动的时候，文字指示器联动 */
        int offsetPixels = (int) ((float) getTileWidth() * positionOffset + (float) getTileWidth() * position);
        ViewHelper.setTranslationX(indicate, offsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        int dirction;

        // Selecting the same page again counts as moving forward.
        if (position < currIndex) {
            dirction = -1;
        } else {
            dirction = 1;
        }

        currIndex = position;
        refreshTextColor();
        // Moving forward scrolls the selected tab to the left edge; page 3 with 180 px tiles gives
        // 540. Moving back to any of the first six pages returns the strip to 0, and moving back
        // further keeps position times tile width.
        int scrollX = position * getTileWidth();

        if (dirction == -1 && position < MAX_COLUMN) {
            scrollX = 0;
        }
        scrollView.scrollTo(scrollX, 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * 获取parent中某个孩子
     */
    private TextView getTextView(int index) {
        return (TextView) parent.getChildAt(index);
    }

    /**
     * 设置PageView的适配器
     */
    public void setPagerAdapter(PagerAdapter adapter, int pagerSelectedIndex) {
        // The adapter is set first because ViewPager ignores setCurrentItem while it has no pages.
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(pagerSelectedIndex);
    }

    /**
     * 获取每个文字单元的宽度
     */
    private int getTileWidth() {
        // Integer division drops the remainder, so six tiles may fall a few pixels short of the
        // full screen width.
        return AppInfoMgr.get().screenWidth / MAX_COLUMN;
    }

    /**
     * 设置指示器的宽度
     */
    private void setIndicateWidth() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicate.getLayoutParams();
        params.width = getTileWidth();
    }

    /**
     * 文字单元的点击事件的监听器
     */
    private class TagOnClickListener implements View.OnClickListener {

        private int pos;

        public TagOnClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View view) {
            // When pos differs from the current page, the pager calls onPageSelected, which
            // updates the tab colours and the scroll position.
            viewPager.setCurrentItem(pos);
        }
    }
}
