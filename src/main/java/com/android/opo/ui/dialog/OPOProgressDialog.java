/*
 * A dimmed, screen-wide progress dialog whose message can be set or hidden; tapping outside does
 * not cancel it. While it is shown, a Timer calls setRect on the progress view every 10 ms.
 * dismiss stops that Timer so the next show starts a fresh one.
 */
package com.android.opo.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.opo.R;
import com.android.opo.ui.widget.lst.LoadProgressView;
import com.android.opo.util.AppInfoMgr;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 进度框，用于耗时操作时显示
 *
 */
public class OPOProgressDialog extends OPODialog {
	LoadProgressView pb;
	private TextView txtContent;
	private Timer timer;
	private TimerTask mTimerTask;

	public OPOProgressDialog(Context context) {
		super(context);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setWindowAnimations(R.style.from_fuzzy_to_clearness);
		this.setCanceledOnTouchOutside(false);
	}

	@Override
	protected View createContentView(Context pContext) {
		parent = LayoutInflater.from(pContext).inflate(
				R.layout.common_progress, null);
		pb = (LoadProgressView) parent.findViewById(R.id.pb_prompt);
		pb.setVisibility(View.VISIBLE);
		txtContent = (TextView) parent.findViewById(R.id.txt_prompt);
		return parent;
	}

	@Override
	protected void setWindowParams(WindowManager.LayoutParams wlParams) {
		// Dims what is behind the dialog by half and stretches the window to the screen width
		// recorded by AppInfoMgr.
		wlParams.dimAmount = 0.5f;
		wlParams.width = AppInfoMgr.get().screenWidth;
	}
	/**
	 * 设置进度提示语
	 * 
	 * @param pStrContent
	 *            提示语
	 */
	public OPOProgressDialog setMessage(String pStrContent) {
		txtContent.setText(pStrContent);
		return this;
	}
	
	public String getMessage(){
		return txtContent.getText().toString();
	}

	/**
	 * 设置进度提示语
	 * 
	 * @param pRes
	 *            提示语资源ID
	 */
	public OPOProgressDialog setMessage(int pRes) {
		txtContent.setText(pRes);
		return this;
	}

	@Override
	public void dismiss() {
		// A cancelled Timer cannot schedule tasks again, so both references are cleared here and
		// show creates new ones on the next call.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		super.dismiss();
	}

	@Override
	public void show() {
		super.show();
		if (timer == null) {
			timer = new Timer();
		}
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's background thread, not the UI thread, first after 10 ms
					// and then every 10 ms.
					pb.setRect();
				}
			};
			timer.schedule(mTimerTask, 10, 10);
		}
	}

	public void setTxtProgress(String str) {
		txtContent.setVisibility(View.VISIBLE);
		txtContent.setText(str);
	}

	public void setTxtContentGone() {
		txtContent.setVisibility(View.GONE);
	}
}
