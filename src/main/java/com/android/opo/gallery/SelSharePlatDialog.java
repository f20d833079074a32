/*
 * Bottom-sheet dialog offering three share targets, the third of which can be hidden for
 * WeChat-only sharing. findActiveX binds the three buttons and a cancel button. Each share button
 * forwards its index to the abstract onClickItem. setText and setBINID3 relabel the buttons
 * afterwards.
 */
package com.android.opo.gallery;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.ui.dialog.OPODialog;

public abstract class SelSharePlatDialog extends OPODialog {

    /**
     * Order fixes the positions passed to onClickItem: 0, 1, 2.
     */
    private static final int[] BTN_IDS = new int[]{
            R.id.wechat_share_btn,
            R.id.moment_share_btn,
            R.id.other_share_btn,
    };

    private TextView[] items;

    public SelSharePlatDialog(Context pContext, boolean isOnlyShareWechat) {
        super(pContext);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setWindowAnimations(R.style.from_bottom_to_top);
        setCanceledOnTouchOutside(true);
        // items[2] is read here, so items must already be filled by findActiveX before this line
        // runs.
        if (isOnlyShareWechat) {
            items[2].setVisibility(View.GONE);
        } else {
            items[2].setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void findActiveX(View pContentView) {
        items = new TextView[BTN_IDS.length];
        for (int i = 0; i < BTN_IDS.length; i++) {
            items[i] = (TextView) pContentView.findViewById(BTN_IDS[i]);
            items[i].setOnClickListener(new OnClickItemListener(i));
        }
        Button cancelBtn = (Button) pContentView.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * pText must have at most three entries and pImg at least as many as pText, or the loop runs
     * past an array.
     */
    public void setText(int[] pText,Drawable[] pImg) {
        for (int i = 0; i < pText.length; i++) {
            items[i].setText(pText[i]);
            pImg[i].setBounds(0,0,pImg[i].getMinimumWidth(),pImg[i].getMinimumHeight());//设置宽高 这很是重要
            items[i].setCompoundDrawables(null,pImg[i],null,null);
        }
    }


    @Override
    protected View createContentView(Context pContext) {
        View view = LayoutInflater.from(pContext).inflate(R.layout.sel_share_plat, null);
        return view;
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams pLParams) {
        int padding = context.getResources().getDimensionPixelSize(R.dimen.gallery_photo_menu_padding);
        // The dialog spans the screen width minus the padding on both sides and sits at the
        // bottom, dimming what is behind it to half.
        pLParams.width = gAppInfoMgr.screenWidth - padding * 2;
        pLParams.gravity = Gravity.BOTTOM;
        pLParams.dimAmount = 0.5f;
    }

    /**
     * Replaces the label and top icon of the third button only.
     */
    public void setBINID3(String string,Drawable CMWIMG){
        CMWIMG.setBounds(0,0,CMWIMG.getMinimumWidth(),CMWIMG.getMinimumHeight());//设置宽高 这很是重要
        items[2].setText(string);
        items[2].setCompoundDrawables(null,CMWIMG,null,null);
    }
    public abstract void onClickItem(int position);


    /**
     * Holds its fixed index so one listener class serves every button.
     */
    private class OnClickItemListener implements View.OnClickListener {
        private int pos;

        public OnClickItemListener(int pPos) {
            pos = pPos;
        }

        @Override
        public void onClick(View view) {
            onClickItem(pos);
        }
    }
}
