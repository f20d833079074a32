/*
 * Base for the app's dialogs. The constructor builds the content view through createContentView
 * and hands it to findActiveX, so subclasses can use their views before show. onCreate attaches
 * that view, and each show applies the subclass's window layout parameters.
 */
package com.android.opo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.opo.R;
import com.android.opo.util.AppInfoMgr;

public abstract class OPODialog extends Dialog{
    protected AppInfoMgr gAppInfoMgr;
    protected View parent;
    protected Context context;
    public OPODialog(Context pContext) {
        super(pContext, R.style.dialog_style);
        context = pContext;
        setCanceledOnTouchOutside(true);
        gAppInfoMgr = AppInfoMgr.get();
        // Called from this constructor, before subclass field initializers run. A subclass field
        // assigned in these hooks must not also have an initializer, or it is reset afterwards.
        parent = createContentView(context);
        findActiveX(parent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(parent);
    }

    /**
     * 通过inflater传来的view找到控件
     */
    protected void findActiveX(View parent){

    }
    public void show(){
        // Attributes are written after super.show, on every show.
        super.show();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        setWindowParams(lp);
        dialogWindow.setAttributes(lp);
    }

    /**
     * 创建对话框的内容view
     */
    protected abstract View createContentView(Context pContext);

    /**
     * window params设置
     */
    protected abstract void setWindowParams(WindowManager.LayoutParams params);
}
