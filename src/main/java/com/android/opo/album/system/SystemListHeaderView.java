/*
 * Builds the header shown above a system album list: it inflates one layout, keeps references to
 * its cover, description, count, state-button, choice and plan views, and adds that layout as its
 * only child. It must be created with a SystemAlbumActivity as its Context, because click handling
 * and refresh cast getContext() to that activity and read its currState, isSetting, coverSize,
 * objTheme and options. The activity pushes text in through the setters and reads window positions
 * and cover height back through the getters.
 */
package com.android.opo.album.system;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.stat.ActionStat;
import com.android.opo.util.AppInfoMgr;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SystemListHeaderView extends LinearLayout implements
        View.OnClickListener {

    protected RelativeLayout coverParent;
    protected RelativeLayout descParent;
    protected TextView descTex;

    private ImageView coverImg;

    protected TextView photoCountText;

    protected TextView memberCountText;

    protected LinearLayout photoParent;

    protected LinearLayout memberParent;

    private View headerView;

    protected RelativeLayout albumStateBar;
    private ImageView changeStateBtn;

    private RelativeLayout lifePhotoRl;
    private RelativeLayout choiceRl;
    protected TextView choiceTv;

    protected TextView planText;

    protected TextView picCountText;

    private ImageView planFlagImg;

    public SystemListHeaderView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Inflating with a null root means the XML root's own layout params are not applied; the
        // ones passed to addView at the end take their place.
        headerView = LayoutInflater.from(getContext())
                .inflate(R.layout.album_list_header, null);
        coverParent = (RelativeLayout) headerView
                .findViewById(R.id.cover_parent);
        // Until the cover image arrives, the cover area shows the loading colour AppInfoMgr
        // returns for 0.
        coverParent.setBackgroundColor(AppInfoMgr.get().getPicLoadingColor(0));
        coverParent.setOnClickListener(this);
        coverImg = (ImageView) headerView.findViewById(R.id.image_cover);
        descTex = (TextView) headerView.findViewById(R.id.text_desc);
        coverImg.setBackgroundResource(R.drawable.album_1_pic_1);

        photoCountText = (TextView) headerView
                .findViewById(R.id.text_photo_count);
        memberCountText = (TextView) headerView
                .findViewById(R.id.text_member_count);

        memberParent = (LinearLayout) headerView
                .findViewById(R.id.album_member_parent);
        photoParent = (LinearLayout) headerView
                .findViewById(R.id.album_photo_parent);
        changeStateBtn = (ImageView) headerView.findViewById(R.id.change_state_btn);
        changeStateBtn.setOnClickListener(this);

        albumStateBar = (RelativeLayout) headerView.findViewById(R.id.album_display_state_parent);
        albumStateBar.setOnClickListener(this);

        lifePhotoRl = (RelativeLayout) headerView.findViewById(R.id.life_album_choice_Rl);
        // The layout holds two choice rows; the life-album one is hidden and the system-album one
        // shown, so only choiceRl's clicks reach onClick.
        lifePhotoRl.setVisibility(GONE);
        choiceRl = (RelativeLayout) headerView.findViewById(R.id.system_album_choice_Rl);
        choiceRl.setVisibility(VISIBLE);

        choiceRl.setOnClickListener(this);
        choiceTv = (TextView) headerView.findViewById(R.id.system_album_choice_Tv);

        picCountText = (TextView) headerView.findViewById(R.id.pic_count);
        picCountText.setVisibility(VISIBLE);

        descParent = (RelativeLayout) headerView.findViewById(R.id.desc_parent);
        descParent.setOnClickListener(this);

        // planParent and its close button are locals captured by the listener; once closed,
        // nothing in this class shows the plan bar again.
        final LinearLayout planParent = (LinearLayout) headerView
                .findViewById(R.id.plan_parent);
        planFlagImg = (ImageView) headerView.findViewById(R.id.plan_flag);
        planText = (TextView) headerView.findViewById(R.id.plan_text);
        final ImageView planCloseBtn = (ImageView) headerView.findViewById(R.id.plan_close);
        planCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                planParent.setVisibility(View.GONE);
            }
        });

        setTag("head");
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height from the content.
        addView(headerView, -1, -2);
    }

    /**
     * Throws ClassCastException if this view was built with any other Context.
     */
    private SystemAlbumActivity getActivity() {
        return (SystemAlbumActivity) getContext();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.desc_parent:
            getActivity().descSetting();
            break;
        case R.id.change_state_btn:
            // While the activity is in choice mode (isSetting true), taps on the state button are
            // ignored.
            if(getActivity().isSetting == false) {
                ActionStat.privacyAlbumActionStat(getActivity(), 10007, "day_to_month", 1);
                setChangeStateBtn();
                getActivity().onClickChangeStateBtn();
            }
            break;
        case R.id.system_album_choice_Rl:
            getActivity().changeSetting();
            break;
        }
    }

    /**
     * Picks the opposite icon to the one refresh picks for the same currState; onClick calls it
     * before onClickChangeStateBtn, so it reads currState as it was before the activity handles
     * the tap.
     */
    public void setChangeStateBtn() {
        if (getActivity().currState == getActivity().DAY_STATE) {
            changeStateBtn.setImageResource(R.drawable.ic_album_month_state);
        } else {
            changeStateBtn.setImageResource(R.drawable.ic_album_day_state);
        }
    }
    /**
     * Shows the choice label outside choice mode and Cancel inside it, so it must be called after
     * isSetting changes.
     */
    public void setChoiceTv(){
        if(getActivity().isSetting == false){
            choiceTv.setText(R.string.system_album_choice);
        }else{
            choiceTv.setText(R.string.cancel);
        }
    }

    public void setPicCountText(String picCount){
        picCountText.setText(picCount);
    }

    /**
     * Must run after the activity has set coverSize, objTheme and options, all read here; the
     * layout params are changed in place, so the new cover size applies on the next layout pass.
     */
    public void refresh() {
        LayoutParams params = (LayoutParams) coverParent.getLayoutParams();
        params.width = getActivity().coverSize.x;
        params.height = getActivity().coverSize.y;
        String picUrl = getActivity().getThemeResFile(getActivity().objTheme.coverBg);
        ImageLoader.getInstance().displayImage(picUrl, coverImg,
                getActivity().options, picUrl);
        // Unlike setChangeStateBtn, this shows the icon matching currState: the day icon in
        // DAY_STATE.
        if (getActivity().currState == getActivity().DAY_STATE) {
            changeStateBtn.setImageResource(R.drawable.ic_album_day_state);
        } else {
            changeStateBtn.setImageResource(R.drawable.ic_album_month_state);
        }
    }

    /**
     * Null or empty text hides the whole description row; the text is still set either way.
     */
    public void setDescTex(String desc) {
        if (TextUtils.isEmpty(desc)) {
            descParent.setVisibility(View.GONE);
        } else {
            descParent.setVisibility(View.VISIBLE);
        }
        descTex.setText(desc);
    }

    public void setChoiceTvVisabale(int visabale) {
        choiceTv.setVisibility(visabale);
    }

    /**
     * Top edge in window coordinates, not relative to this header.
     */
    public int getAlbumStateBarY() {
        int[] location = new int[2];
        albumStateBar.getLocationInWindow(location);
        return location[1];
    }

    /**
     * Zero until the header has been laid out.
     */
    public int getCoverParentHeight() {
        return coverParent.getHeight();
    }

    public int getCoverParentY() {
        int[] location = new int[2];
        coverParent.getLocationInWindow(location);
        return location[1];
    }
    
}
