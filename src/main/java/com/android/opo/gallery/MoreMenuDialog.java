/*
 * Bottom-anchored dialog that lists one full-width button for each string id a subclass supplies
 * through getStrIds, plus a cancel button from the layout. Tapping a row reports the row's index
 * in that array to the OnClickMenuListener, then dismisses the dialog. Subclasses supply only the
 * labels, and the listener decides what each index means.
 */
package com.android.opo.gallery;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.opo.R;
import com.android.opo.ui.dialog.OPODialog;

public abstract class MoreMenuDialog extends OPODialog {
	private OnClickMenuListener listener;
	public interface OnClickMenuListener{
		public void onClick(int pos);
	}
	public MoreMenuDialog(Context context,OnClickMenuListener listener) {
		super(context);
		this.listener = listener;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setWindowAnimations(R.style.from_bottom_to_top);
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected View createContentView(Context ctx) {
		View parent =LayoutInflater.from(ctx).inflate(R.layout.more_menu_dialog, null);
		Button cancelBtn = (Button)parent.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				dismiss();
			}});
		LinearLayout ll = (LinearLayout)parent.findViewById(R.id.more_menu_dialog_ll);
		// A null array adds no rows, and so does an empty one, leaving just the cancel button.
		int[] strIds = getStrIds();
		if(strIds!=null){
			for(int i=0;i<strIds.length;i++){
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					Button btn = null;
					if(i<strIds.length){
						if(i>0){
							// Rows after the first get a 1px top margin. A 1px-high divider goes
							// between rows but not after the last, so three labels give button,
							// line, button, line, button.
							params.topMargin = 1;
						}
						btn = generateItem(strIds[i]);
					}
					LinearLayout.LayoutParams paramsLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
					// The loop index captured here is what the listener receives, so it equals the
					// label's position in getStrIds.
					btn.setOnClickListener(new SimpleOnClickListener(i));
					ll.addView(btn,params);
					
					if(i<strIds.length-1){
						View view = new View(context);
						view.setLayoutParams(paramsLine);
						view.setBackgroundResource(R.color.line_color);
						ll.addView(view);
					}
			}
		}
		return parent;
	}
	private Button generateItem(int strId){
		Button btn = new Button(context);
		int paddingTop = gAppInfoMgr.convertDip2Px(8);
		btn.setPadding(0, paddingTop, 0, paddingTop);
		btn.setText(strId);
		btn.setBackgroundResource(R.drawable.bg_blank);
		btn.setTextColor(context.getResources().getColor(R.color.main_color_one));
		// The dimension is already in pixels, so the PX unit keeps it from being scaled a second
		// time.
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.more_menu_dialog_text));
		return btn;
	}

	
	protected abstract int[] getStrIds();
	@Override
	protected void setWindowParams(WindowManager.LayoutParams params) {
		// The dialog is the screen width minus 20dp, sits at the bottom centre, and dims what is
		// behind it to half.
		params.width = gAppInfoMgr.screenWidth-gAppInfoMgr.convertDip2Px(20);
		params.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
		params.dimAmount = 0.5f;
	}
	private class SimpleOnClickListener implements View.OnClickListener{
		private int pos;
		public SimpleOnClickListener(int pos){
			 this.pos = pos;
		}
		@Override
		public void onClick(View v) {
			// Without a listener, a row tap still dismisses the dialog.
			if(listener!=null){
				listener.onClick(pos);
			}
			dismiss();
		}
		
	}


	

}
