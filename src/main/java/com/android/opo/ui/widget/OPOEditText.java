/*
 * Edit field where both the Done key and the Back key end editing. Each one hides the soft
 * keyboard, drops focus and notifies an optional EditFinishListener registered through
 * setOnEditFinishListener. Both constructors run init, so the Done handling is wired either way.
 */
package com.android.opo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class OPOEditText extends EditText {
	private EditFinishListener listener;
	
	public OPOEditText(Context context) {
		super(context);
		init();
	}

	public OPOEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setOnEditFinishListener(EditFinishListener pListener) {
		this.listener = pListener;
	}

	private void init() {
		// The keyboard shows a Done action, which is the only actionId the listener below reacts
		// to.
		this.setImeOptions(EditorInfo.IME_ACTION_DONE);
		this.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					closeKeyBoard();
					if (listener != null) {
						listener.editFinish();
					}
					// Consuming Done stops the default editor action from also running. Any other
					// action returns false and keeps its default handling.
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		// Only the up Back event hides the keyboard and calls the listener; both Back events are
		// consumed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				closeKeyBoard();
				if (listener != null) {
					listener.editFinish();
				}
			}
			return true;
		}
		// Other key events continue through the normal pre-IME dispatch.
		return super.dispatchKeyEventPreIme(event);
	}

	/**
	 * 关闭键盘
	 * 
	 */
	private void closeKeyBoard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		// Requesting and then clearing focus leaves the field unfocused once editing ends.
		requestFocus();
		clearFocus();
	}

	/**
	 * Called once per Done action or Back key release, after the keyboard has been told to close.
	 */
	public interface EditFinishListener {
		public void editFinish();
	}

}
