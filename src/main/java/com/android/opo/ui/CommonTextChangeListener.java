/*
 * TextWatcher that enables a target view only while the edited text differs from an initial value.
 * Empty text also disables it unless isAllowEmpty is set, so the target can be used as a button
 * that only allows real changes.
 */
package com.android.opo.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

public class CommonTextChangeListener implements TextWatcher {
	private String content;
	private TextView textView;
	private boolean isAllowEmpty;

	public CommonTextChangeListener(String content, TextView textView) {
		this.content = content;
		this.textView = textView;
		// Starts disabled because the unedited text still equals the original.
		this.textView.setEnabled(false);
		if (this.content == null) {
			this.content = "";
		}
		isAllowEmpty = false;
	}

	public CommonTextChangeListener(String content, TextView textView, boolean isAllowEmpty) {
		this(content, textView);
		this.isAllowEmpty = isAllowEmpty;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String nString = s.toString();
		if (textView != null) {
			// Example with original "abc": typing "abcd" enables, going back to "abc" disables,
			// and clearing to "" disables unless empty is allowed, in which case "" differs from
			// "abc" and enables.
			if (TextUtils.isEmpty(nString) && isAllowEmpty == false){
				textView.setEnabled(false);
			}else if (!content.equals(nString)) {
				textView.setEnabled(true);
			} else {
				textView.setEnabled(false);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
