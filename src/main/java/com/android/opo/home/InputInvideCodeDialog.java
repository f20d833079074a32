/*
 * Dialog for typing an invite code by hand, with input capped at four characters. The ensure
 * button reads the text and passes it to onClickEnsure. That method is empty here, so the code
 * reaches callers only through an override. Each show clears the old text and toggles the soft
 * keyboard.
 */
package com.android.opo.home;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.android.opo.R;
import com.android.opo.ui.dialog.OPODialog;
import com.android.opo.ui.dialog.OPOToast;

public class InputInvideCodeDialog extends OPODialog {
    private Button btnEnsure;
    private EditText editInvCode;

    public InputInvideCodeDialog(Context pContext) {
        super(pContext);
        // Dims the window behind the dialog. setWindowParams later sets the dim strength.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void findActiveX(View parent) {
        btnEnsure = (Button) parent.findViewById(R.id.ensure_btn);
        editInvCode = (EditText) parent.findViewById(R.id.invide_code_edit);
        editInvCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 邀请码最多 4 位，超出时去掉最后一个字符
                if (s.length() == 5) {
                    String string = editInvCode.getText().toString();
                    string = string.substring(0, string.length() - 1);
                    Log.i("string", "onTextChanged: " + string);
                    OPOToast.show(R.drawable.ic_warning, R.string.invide_code_warring);
                    editInvCode.setText(string);
                    // Without this call, setText would leave the cursor at the start of the field.
                    editInvCode.setSelection(string.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btnEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inviteCode = editInvCode.getText().toString();
                onClickEnsure(inviteCode);
            }
        });
    }
    public void onClickEnsure(String inviteCode){

    }

    @Override
    public void show() {
        super.show();
        // Each time the dialog opens, text left over from an earlier opening is cleared.
        editInvCode.setText("");
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state rather than forcing it open.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected View createContentView(Context pContext) {
        return LayoutInflater.from(pContext).inflate(R.layout.input_invide_code_dialog, null);
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams params) {
        // The dialog width is the screen width minus 80 dp. For example, if 80 dp converts to 240
        // px on a 1080 px wide screen, the dialog is 840 px wide.
        params.width = this.gAppInfoMgr.screenWidth - this.gAppInfoMgr.convertDip2Px(80);
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.7f;
    }
}
