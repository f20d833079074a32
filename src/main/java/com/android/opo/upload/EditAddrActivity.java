/*
 * Edits an address passed in the "address" extra. The title bar's save text returns the edited
 * text under the same extra with RESULT_OK and closes the screen.
 */
package com.android.opo.upload;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.ui.TitleBar1Controler;

public class EditAddrActivity extends BaseActivity {
	private TitleBar1Controler titleCtrl;
	private EditText editAddr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.edit_addr);
		setContentView(R.layout.upload_addr_setting);
		String address = getIntent().getStringExtra("address");
		titleCtrl = new TitleBar1Controler(this);
		titleCtrl.rightTxt.setText(R.string.save);
		titleCtrl.rightTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// editAddr is assigned later in onCreate, but this runs only when save is clicked,
				// after onCreate has finished.
				i.putExtra("address", editAddr.getText().toString());
				setResult(RESULT_OK, i);
				onClickBack();
			}
		});
		editAddr = (EditText)findViewById(R.id.edit_addr);
		editAddr.setText(address);
	}
}
