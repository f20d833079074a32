/*
 * Bottom-anchored input dialog for writing a comment or, when a nickname is given, a reply to that
 * user. Typing recolors the send button. Tapping send passes the trimmed text to the listener set
 * through setListener: onCommentClick when there is no nickname, onReplayClick with toUid
 * otherwise. After a send the field is cleared but the dialog stays open; tapping the area around
 * the input closes it.
 */
package com.android.opo.message;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.opo.R;
import com.android.opo.util.AppInfoMgr;

public class MessageCommentDialog extends Dialog implements
        android.view.View.OnClickListener {

    Context context;
    EditText et1;
    Button sendTv;
    LinearLayout ll;
    OnBtnClickListener listener;
    String contenet ;
    String nickName;
    String toUid;

    public MessageCommentDialog(Context context, String nickName, String toUid) {
        super(context, R.style.dialog_style);
        View view = LayoutInflater.from(context).inflate(
                R.layout.message_comment_dialog, null);
        // The content spans the screen width and full height, so the outer ourside_ll covers the
        // area around the input and its click handler serves as the outside-touch dismiss.
        setContentView(view, new ViewGroup.LayoutParams(AppInfoMgr.get().screenWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        this.nickName = nickName;
        this.toUid = toUid;
        this.context = context;
        initView();
        // Shows the keyboard when the dialog opens and resizes the window for it, keeping the
        // bottom-anchored input above the keyboard.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
    }

    private void initView() {
        et1 = (EditText) findViewById(R.id.et1);
        sendTv = (Button) findViewById(R.id.sendTv);
        sendTv.setOnClickListener(this);
        // Starts in the text_five color because the field begins empty; onTextChanged switches
        // between text_four and text_five as trimmed text appears or disappears.
        sendTv.setTextColor(context.getResources().getColor(R.color.text_five));
        dealEdit();
        ll = (LinearLayout) findViewById(R.id.ourside_ll);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
        et1.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count)
            {
                if(!TextUtils.isEmpty(et1.getText().toString().trim())){
                    sendTv.setTextColor(context.getResources().getColor(R.color.text_four));
                }else{
                    sendTv.setTextColor(context.getResources().getColor(R.color.text_five));
                }                    
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }});
    }

    private void dealEdit() {
        // Clears the field and, for a reply, builds the hint from the reply_who format and the
        // nickname; with an empty nickName the layout's own hint stays.
        et1.setText("");
        if (!TextUtils.isEmpty(nickName)) {
            et1.setHint(String.format(context.getResources().getString(
                    R.string.reply_who), nickName));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.sendTv:
            // Whitespace-only input trims to empty and is ignored, leaving the text in place; a
            // non-empty send always clears the field, even when no listener is set.
            contenet = et1.getText().toString().trim();
            if(!TextUtils.isEmpty(contenet)){                
                if (listener != null) {
                    if (TextUtils.isEmpty(nickName))
                        listener.onCommentClick(contenet);
                    else
                        listener.onReplayClick(contenet, toUid);
                }
                dealEdit();
            }
            break;

        default:
            break;
        }
    }

    public void setListener(OnBtnClickListener listener) {
        this.listener = listener;
    }

    /**
     * onCommentClick receives a plain comment; onReplayClick receives a reply together with the
     * target user id passed to the constructor.
     */
    public interface OnBtnClickListener {
        public void onCommentClick(String comment);

        public void onReplayClick(String comment, String uid);
    }

}
