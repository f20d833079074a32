/*
 * Screen that edits an album name and returns it under the name extra with RESULT_OK. getTitleId
 * and getLayoutId are protected hooks, so a subclass can reuse this flow with another title and
 * layout. Any such layout must still contain R.id.edit_text.
 */
package com.android.opo.album.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.ui.CommonTextChangeListener;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOToast;

public class PrivacyAlbumChangeNameActivity extends BaseActivity {

	protected TitleBar1Controler titleBar1Controler;
	protected EditText editText;
	protected PrivacyAlbum album;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		setTitle(getTitleId());
		setContentView(getLayoutId());
		album = (PrivacyAlbum) getIntent().getSerializableExtra("album");

		editText = (EditText) findViewById(R.id.edit_text);
		editText.setText(album.name);
        // setSelection is skipped for a null or empty name, because there is no length to move the
        // cursor to.
        if (!TextUtils.isEmpty(album.name))
		    editText.setSelection(album.name.length());

		titleBar1Controler = new TitleBar1Controler(this);
        titleBar1Controler.rightTxt.setText(getString(R.string.save));
        titleBar1Controler.rightTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String name = editText.getText().toString();
                // An empty name is refused with a warning and the screen stays open.
                if (TextUtils.isEmpty(name)) {
                	OPOToast.show(R.drawable.ic_warning, R.string.empty_album_name);
                } else {
                	// Only the deserialized copy is renamed; the caller gets the new name through
                	// the result extra.
                	album.name = name;
                    Intent intent = new Intent();
                    intent.putExtra("name", name);
                    setResult(RESULT_OK, intent);
                    finish();
                    exitAnim();
                }
            }
        });

        editText.addTextChangedListener(new CommonTextChangeListener(album.name, titleBar1Controler.rightTxt));
	}

	/**
	 * Default title; override this together with getLayoutId to change what the screen shows.
	 */
	protected int getTitleId(){
		return R.string.chang_life_album_name;
	}

	protected int getLayoutId(){
		return R.layout.album_life_name_setting;
	}

}
