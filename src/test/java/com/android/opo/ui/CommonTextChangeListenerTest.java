/*
 * Attaches CommonTextChangeListener to a plain EditText and checks the save button after each
 * setText. The button is enabled only when the text differs from the original given to the
 * listener and is not empty; passing true as the third argument lets empty text enable it.
 */
package com.android.opo.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonTextChangeListenerTest {

	@Test
	public void saveButtonFollowsWhetherTheTextChanged() {
		EditText edit = new EditText(RuntimeEnvironment.getApplication());
		edit.setText("老名字");
		Button save = new Button(RuntimeEnvironment.getApplication());
		edit.addTextChangedListener(new CommonTextChangeListener("老名字", save));
		// Already disabled before any text change, while the text still equals the original.
		assertFalse(save.isEnabled());

		edit.setText("新名字");
		assertTrue(save.isEnabled());
		edit.setText("老名字");
		assertFalse(save.isEnabled());
		edit.setText("");
		assertFalse(save.isEnabled());
	}

	@Test
	public void emptyTextCountsAsAChangeWhenAllowed() {
		EditText edit = new EditText(RuntimeEnvironment.getApplication());
		Button save = new Button(RuntimeEnvironment.getApplication());
		// With the third argument true, clearing text that started empty counts as a change.
		edit.addTextChangedListener(new CommonTextChangeListener("签名", save, true));
		edit.setText("");
		assertTrue(save.isEnabled());
	}
}
