/*
 * Prompts for one line of text with a title, a hint and up to two buttons from the
 * common_input_dialog layout. Views are found during the base constructor, so this constructor can
 * set the title and hint, and a button callback can read getContent. After setButton, the left
 * button always dismisses after its callback. The right one dismisses unless
 * setIsNeedDismiss(true) was called, which lets the caller check the text and keep the dialog
 * open.
 */
package com.android.opo.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.opo.R;

public class OPOInputDialog extends OPODialog {
    public static interface OnBtnClickListener {
        public void onLeftBtnClick();

        public void onRightBtnClick();
    }

    private EditText etInput;
    private Button leftBtn;
    private Button rightBtn;
    private TextView tvTitle;

    // 为true时点击确认不dismiss
    private boolean isNeedDismiss;

    public OPOInputDialog(Context pContext, String title, String hint) {
        super(pContext);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setWindowAnimations(R.style.from_fuzzy_to_clearness);
        // Unlike the base default, a tap outside does not close this dialog.
        setCanceledOnTouchOutside(false);
        tvTitle.setText(title);
        etInput.setHint(hint);
    }

    public OPOInputDialog(Context pContext, int title, int hint) {
        // Both ids are resolved with the given context before the main constructor runs.
        this(pContext, pContext.getString(title), pContext.getString(hint));
    }

    @Override
    protected View createContentView(Context pContext) {
        return LayoutInflater.from(pContext).inflate(R.layout.common_input_dialog, null);
    }

    @Override
    protected void findActiveX(View parent) {
        tvTitle = (TextView) parent.findViewById(R.id.title);
        etInput = (EditText) parent.findViewById(R.id.input);
        leftBtn = (Button) parent.findViewById(R.id.left_btn);
        rightBtn = (Button) parent.findViewById(R.id.right_btn);
    }

    public String getContent() {
        return etInput.getText().toString();
    }

    public OPOInputDialog setButton(String pLeftContent, String pRightContent,
            final OnBtnClickListener pListener) {
        // With both labels null, labels and listeners are left as they are. With one null, that
        // button is hidden and the other is labelled.
        if (pLeftContent == null && pRightContent == null)
            return this;
        if (pLeftContent == null && pRightContent != null) {
            leftBtn.setVisibility(View.GONE);
            rightBtn.setText(pRightContent);
        } else if (pLeftContent != null && pRightContent == null) {
            rightBtn.setVisibility(View.GONE);
            leftBtn.setText(pLeftContent);
        } else {
            leftBtn.setText(pLeftContent);
            rightBtn.setText(pRightContent);
        }
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pListener != null)
                    pListener.onLeftBtnClick();
                dismiss();
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pListener != null)
                    pListener.onRightBtnClick();
                // Read at click time, so setIsNeedDismiss can be called before or after setButton.
                if (!isNeedDismiss)
                    dismiss();
            }
        });
        return this;
    }

    public OPOInputDialog setButton(int pLeftStrId, int pRightStrId,
            final OnBtnClickListener pListener) {
        return setButton(context.getString(pLeftStrId), context.getString(pRightStrId), pListener);
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams params) {
        // Screen width less 80dp, centered, with the 0.5 dim shown through the FLAG_DIM_BEHIND set
        // in the constructor.
        params.width = gAppInfoMgr.screenWidth - gAppInfoMgr.convertDip2Px(80);
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.5f;
    }

    public void setIsNeedDismiss(boolean isNeedDismiss) {
        this.isNeedDismiss = isNeedDismiss;
    }
}
