/*
 * Binds the gallery's top bar views from the activity layout and shows or hides the bar with an
 * animation. The button in closeBtn calls the activity's doShare2, and the return button calls
 * onClickBack. isOpen starts true, so the bar must be visible when the layout first loads, or
 * toggle will act in reverse.
 */
package com.android.opo.gallery;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.ui.widget.img.RoundedImageView;

/**
 * GalleryActivity上部控制条
 * @see com.android.opo.gallery.GalleryActivity
 */
public class TopBarControler {
    /**
     * 容器
     */
    private LinearLayout parent;
    /**
     * 上部bar是否显示
     */
    private boolean isOpen;
    private GalleryActivity act;
    /**
     * 头像
     */
    protected RoundedImageView header;
    /**
     * 发布者
     */
    protected TextView unameTxt;
    /**
     * 拍摄时间
     */
    protected TextView photoDate;
    /**
     * 分享按钮
     */
    private ImageView closeBtn;
    /**
     * 返回按钮
     */
    private ImageView returnBtn;
    /**
     * 用户信息容器
     */
    protected LinearLayout userInfoParent;

    public TopBarControler(GalleryActivity pAct) {
        act = pAct;
        isOpen = true;
        parent = (LinearLayout) act.findViewById(R.id.top_content_parent);
        header = (RoundedImageView) act.findViewById(R.id.gallery_header);
        unameTxt = (TextView) act.findViewById(R.id.gallery_uname);
        photoDate = (TextView) act.findViewById(R.id.photo_date);
        closeBtn = (ImageView) act.findViewById(R.id.gallery_colse);
        returnBtn = (ImageView) act.findViewById(R.id.gallery_return_btn);
        userInfoParent = (LinearLayout) act.findViewById(R.id.user_info_parent);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.doShare2();
            }
        });
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.onClickBack();
            }
        });
    }

    /**
     * 控制隐藏显示上部bar
     */
    public void toggle() {
        // Clearing first stops a running animation so the new one starts from a clean state.
        parent.clearAnimation();
        Animation animation = null;
        if (isOpen) {
            parent.setVisibility(View.GONE);
            animation = AnimationUtils.loadAnimation(act, R.anim.push_down_in);
        } else {
            parent.setVisibility(View.VISIBLE);
            animation = AnimationUtils.loadAnimation(act, R.anim.push_up_out);
        }
        // Visibility changes at once and the animation only plays over it, so isOpen always
        // matches the visibility just set.
        isOpen = !isOpen;
        parent.startAnimation(animation);
    }

    /**
     * 显示
     */
    public void open() {
        // Does nothing when the bar is already open, so repeated calls are harmless.
        if (!isOpen) {
            parent.clearAnimation();
            parent.setVisibility(View.VISIBLE);
            Animation animation;
            animation = AnimationUtils.loadAnimation(act, R.anim.push_up_out);
            isOpen = !isOpen;
            parent.startAnimation(animation);
        }
    }

    /**
     * 设置不显示分享按钮
     */
    public void setShareBtnGone() {
        closeBtn.setVisibility(View.GONE);
    }

    /**
     * 设置显示分享按钮
     */
    public void setShareBtnVisible() {
        closeBtn.setVisibility(View.VISIBLE);
    }
}
