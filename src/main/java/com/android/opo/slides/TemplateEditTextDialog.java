/*
 * Shows a centered, dimmed dialog for editing one text field of a slide template, and saves the
 * edit back to the slide configuration on disk. The constructor loads the whole Slide from disk,
 * picks the text at slideIdx and textIdx, and fills the edit box with it. The confirm button
 * writes the new content into that same object, rewrites the whole file, closes the dialog and
 * then calls the subclass's notifyUpdateGL so it can redraw.
 */
package com.android.opo.slides;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.android.opo.R;
import com.android.opo.ui.dialog.OPODialog;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;

public abstract class TemplateEditTextDialog extends OPODialog
{
    /**
     * These fields have no initializer and are assigned in findActiveX. An added initializer would
     * run after the superclass constructor and overwrite any value set during it.
     */
    private EditText editText;
    private Button ensureBtn;

    public TemplateEditTextDialog(Context pContext, int slideIdx, int textIdx)
    {
        super(pContext);

        final Slide slide = OPOTools.readOPONodeFromDiskCache(FileMgr.getSlideConfFile(context), Slide.class);
        final TemplateConf.Text text = slide.lstTpl.get(slideIdx).lstText.get(textIdx);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(false);

        ensureBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                text.content = editText.getText().toString();
                // The file is saved before notifyUpdateGL, so the subclass reads the updated
                // content when it redraws.
                OPOTools.writeOPONodeToDiskCache(FileMgr.getSlideConfFile(context), slide);

                TemplateEditTextDialog.this.dismiss();
                notifyUpdateGL();
            }
        });

        editText.setText(text.content);
        // Puts the cursor after the last character; a null content would throw here.
        editText.setSelection(text.content.length());
    }

    @Override
    public void show()
    {
        super.show();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Runs after super.show so the keyboard opens over a visible dialog; toggleSoftInput flips
        // the keyboard's current state.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected View createContentView(Context pContext)
    {
        return LayoutInflater.from(context).inflate(R.layout.slide_edit_text, null);
    }

    @Override
    protected void findActiveX(View parentView)
    {
        editText = (EditText) parentView.findViewById(R.id.dialog_edit);
        ensureBtn = (Button) parentView.findViewById(R.id.dialog_ensure_btn);
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams params)
    {
        // For example, a 1080 px screen where 80 dp converts to 240 px gives an 840 px wide
        // dialog, centered with equal gaps on each side.
        params.width = gAppInfoMgr.screenWidth - gAppInfoMgr.convertDip2Px(80);
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.5f;
    }

    protected abstract void notifyUpdateGL();
}
