/*
 * Shows a modal confirm prompt built from the common_confirm_dialog layout, with a title, two
 * message lines and up to two buttons. The base constructor inflates the layout and calls
 * findActiveX, so the chained setters work straight after construction and before show. Each
 * button click reports to one OnBtnClickListener and then dismisses. Width and dimming are applied
 * by setWindowParams when the base show runs.
 */
package com.android.opo.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.opo.R;

@SuppressLint("NewApi")
public class OPOConfirmDialog extends OPODialog
{
	public static interface OnBtnClickListener{
		public void onLeftBtnClick();
		public void onRightBtnClick();
	}
	private Button leftBtn;
	private Button rightBtn;
	private TextView message;
	private TextView message2;
	private TextView title;
	
	public OPOConfirmDialog(Context pContext)
	{
		super(pContext);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setWindowAnimations(R.style.from_fuzzy_to_clearness);
		// Overrides the base default of true, so a tap outside the window does not close this
		// prompt.
		setCanceledOnTouchOutside(false);
	}
	@Override
	protected View createContentView(Context pContext) {
		return LayoutInflater.from(pContext).inflate(R.layout.common_confirm_dialog, null);
	}
	@Override
	protected void findActiveX(View parent) {
        // Runs from the base constructor, before this class's field initializers. These view
        // fields have no initializers, so the references found here are kept.
        super.findActiveX(parent);
		title=(TextView)parent.findViewById(R.id.sec_commit_title);
        message = (TextView) parent.findViewById(R.id.sec_commit_content);
        message2 = (TextView) parent.findViewById(R.id.sec_commit_content_2);
		leftBtn= (Button) parent.findViewById(R.id.sec_commit_left_btn);
		rightBtn= (Button) parent.findViewById(R.id.sec_commit_right_btn);
	}

    public OPOConfirmDialog setMessage(String pContent)
    {
        message.setText(pContent);
        return this;
    }
    public OPOConfirmDialog setMessage(Spanned pContent)
    {
        message.setText(pContent);
        return this;
    }

    public OPOConfirmDialog setMessage2(String content) {
        message2.setText(content);
        return this;
    }

    public OPOConfirmDialog setMessage2(Spanned content) {
        message2.setText(content);
        return this;
    }

    public OPOConfirmDialog setMessage2(int strId)
    {
        return setMessage2(context.getString(strId));
    }

	public void setTitle(String s) {
		title.setText(s);
	}
	@Override
	public void setTitle(int titleId) {
		title.setText(titleId);
	}
	public OPOConfirmDialog setButton(String pLeftContent, String pRightContent, final OnBtnClickListener pListener){
        // With both labels null, nothing changes and no click listeners are attached. With one
        // null, that button is hidden and the other takes its label; for example, setButton(null,
        // "OK", l) leaves only the right button.
        if(pLeftContent==null&&pRightContent==null)
            return this;
		if(pLeftContent==null&&pRightContent!=null){
			leftBtn.setVisibility(View.GONE);
			rightBtn.setText(pRightContent);
		}else if(pLeftContent!=null&&pRightContent==null){
			rightBtn.setVisibility(View.GONE);
			leftBtn.setText(pLeftContent);
		}else{
			leftBtn.setText(pLeftContent);
			rightBtn.setText(pRightContent);
		}
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pListener!=null)
					pListener.onLeftBtnClick();
				dismiss();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pListener!=null)
					pListener.onRightBtnClick();
				dismiss();
			}
		});
		return this;
	}
	/**
	 * Both ids are resolved with getString, so this overload cannot pass the null that hides a
	 * button.
	 */
	public OPOConfirmDialog setButton(int pLeftStrId, int pRightStrId, final OnBtnClickListener pListener){
		return setButton(context.getString(pLeftStrId), context.getString(pRightStrId), pListener);
	}

    public OPOConfirmDialog setMessage(int strId)
    {
        return setMessage(context.getString(strId));
    }
    @Override
    protected void setWindowParams(WindowManager.LayoutParams params) {
        // Width is the screen width less 80dp, leaving 40dp on each side once centered. The 0.5
        // dim shows because FLAG_DIM_BEHIND is set in the constructor.
        params.width = gAppInfoMgr.screenWidth - gAppInfoMgr.convertDip2Px(80);
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.5f;
    }
    public void show(){
        super.show();
        // Checked after super.show, so a title set before show stays visible and an empty one is
        // hidden. The view is not made visible again here.
        if(title.getText().length()<1){
            title.setVisibility(View.GONE);
        }
    }
}
