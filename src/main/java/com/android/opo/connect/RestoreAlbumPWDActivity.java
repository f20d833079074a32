/*
 * Collects a four-character password on a keypad grid. When the fourth character is entered, it
 * asks PrivAlbumRestore to restore the album from the connected PC's IP. The adapter reports each
 * length change to getPassWordLength, which ticks the indicator boxes and switches the cancel
 * button between cancel and delete. On success the screen returns RESULT_OK and closes; on error
 * the entry is cleared for another try.
 */
package com.android.opo.connect;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.album.privacy.PrivacyPassWordAdapter;

/**
 * 输入隐私相册密码,从PC端还原该相册
 */
public class RestoreAlbumPWDActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The boxes are looked up in initView in the same order as Ids, so index i matches the i-th
     * entered character.
     */
    private CheckBox[] mImageViews = new CheckBox[4];

    private int[] Ids = {
            R.id.private_password_one, R.id.private_password_two, R.id.private_password_three,
            R.id.private_password_four};

    private TextView cancelTv;

    private PrivacyPassWordAdapter mWordAdapter;

    private int passwordLength = 0;

    private PrivAlbumRestore privAlbumRestore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusColor(R.color.main_bg);
        setContentView(R.layout.private_password);
        initView();
        // This is created after initView; the adapter callback only uses it once four characters
        // are entered, which cannot happen before onCreate returns.
        privAlbumRestore = new PrivAlbumRestore(this) {
            @Override
            protected void sucess() {
                setResult(RESULT_OK);
                finish();
                exitAnim();
            }

            @Override
            protected void error() {
                resetPwd();
            }
        };
    }

    private void initView() {
        cancelTv = (TextView) findViewById(R.id.private_password_cancel);
        TextView statusTv = (TextView) findViewById(R.id.private_password_status);
        statusTv.setText(R.string.restore_album_pwd_tips);
        cancelTv.setText(R.string.cancel);
        cancelTv.setOnClickListener(this);

        GridView mGridView = (GridView) findViewById(R.id.private_password_gridView);
        mWordAdapter = new PrivacyPassWordAdapter(this, false) {
            @Override
            protected void getPassWordLength(int length) {
                passwordLength = length;
                for (int i = 0; i < mImageViews.length; i++) {
                    // Example: length 2 checks boxes 0 and 1 and unchecks boxes 2 and 3.
                    mImageViews[i].setChecked(i <= length - 1);
                }
                if (passwordLength == 4) {
                    // The request is sent each time the length reaches 4; resetPwd on error sets
                    // the length back to 0.
                    privAlbumRestore.todo(GlobalXUtil.get().getConnectIP(RestoreAlbumPWDActivity.this), mWordAdapter.getPassword());
                }
                if (passwordLength > 0) {
                    cancelTv.setText(R.string.remove_btn);
                } else {
                    cancelTv.setText(R.string.cancel);
                }
            }
        };
        mGridView.setAdapter(mWordAdapter);

        for (int i = 0; i < Ids.length; i++) {
            mImageViews[i] = (CheckBox) findViewById(Ids[i]);
        }
    }

    private void resetPwd() {
        passwordLength = 0;
        for (int j = 0; j < mImageViews.length; j++) {
            mImageViews[j].setChecked(false);
        }
        mWordAdapter.clearPassWord();
        cancelTv.setText(R.string.cancel);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.private_password_cancel:
                // With nothing typed, the button closes the screen; otherwise it asks the adapter
                // to remove one entered character.
                if (passwordLength == 0) {
                    onClickBack();
                } else {
                    mWordAdapter.removePriacyPassWord();
                }
                break;
        }
    }
}
