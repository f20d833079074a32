/*
 * Screen that edits the email bound to a privacy album and returns it under the email extra. The
 * album arrives serialized in the album extra and its email fills the text field. Save checks the
 * text with OPOTools.emailFormat before finishing with RESULT_OK. The album object itself is never
 * modified here.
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
import com.android.opo.stat.ActionStat;
import com.android.opo.ui.CommonTextChangeListener;
import com.android.opo.ui.TitleBar1Controler;
import com.android.opo.ui.dialog.OPOToast;
import com.android.opo.util.OPOTools;

public class PrivacyAlbumChangeEmailActivity extends BaseActivity {

    protected TitleBar1Controler titleBar1Controler;
    protected EditText editText;
    private String email;
    protected PrivacyAlbum album;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard appears as soon as the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        setTitle(R.string.privacy_setting_emails);
        setContentView(R.layout.privacy_change_email);

        album = (PrivacyAlbum) getIntent().getSerializableExtra("album");

        // A null or empty stored email becomes an empty string, so the setSelection call below
        // receives 0.
        if (!TextUtils.isEmpty(album.email))
            email = album.email;
        else
            email = "";

        editText = (EditText) findViewById(R.id.edit_text);
        editText.setText(email);
        editText.setSelection(email.length());

        titleBar1Controler = new TitleBar1Controler(this);
        titleBar1Controler.rightTxt.setText(getString(R.string.save));
        titleBar1Controler.rightTxt
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // This local email shadows the field and holds the edited text.
                        String email = editText.getText().toString();
                        int result = OPOTools.emailFormat(email);
                        switch (result) {
                            // Result 0 means the address is valid: log the bind action, confirm it
                            // to the user and return it.
                            case 0:

                                ActionStat.privacyAlbumActionStat(PrivacyAlbumChangeEmailActivity.this, 10010, "privacy_album_bind_email", 1);
                                OPOToast.show(R.drawable.ic_succeed, R.string.save_email_success);
                                Intent intent = new Intent();
                                intent.putExtra("email", email);
                                setResult(RESULT_OK, intent);
                                finish();
                                exitAnim();
                                break;
                            // Results 1 and 2 fall through to the same warning and the screen
                            // stays open; any other result does nothing.
                            case 1:
                                //邮箱为空
                            case 2:
                                //邮箱格式错误
                                OPOToast.show(R.drawable.ic_warning, R.string.email_error_format);
                                break;
                        }
                    }
                });

        editText.addTextChangedListener(new CommonTextChangeListener(email, titleBar1Controler.rightTxt));
    }

}
