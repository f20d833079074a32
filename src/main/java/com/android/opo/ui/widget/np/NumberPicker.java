package com.android.opo.ui.widget.np;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

/**
 * The framework's wheel NumberPicker (min/max, displayed values, wrap), with a value listener that
 * receives this class. It is built in a light Material theme, so it is a wheel even inside the
 * app's older dialog theme, where the framework would show plus/minus buttons.
 */
public class NumberPicker extends android.widget.NumberPicker {

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	public NumberPicker(Context context) {
		super(new ContextThemeWrapper(context, android.R.style.Theme_Material_Light));
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(new ContextThemeWrapper(context, android.R.style.Theme_Material_Light), attrs);
	}

	/**
	 * Called when the user turns the wheel, not on setValue.
	 */
	public void setOnValueChangedListener(final OnValueChangeListener listener) {
		super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
				listener.onValueChange(NumberPicker.this, oldVal, newVal);
			}
		});
	}
}
