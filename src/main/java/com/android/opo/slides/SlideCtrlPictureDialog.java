/*
 * Shows a small dimmed popup with three buttons, for changing, cropping and restyling a slide
 * picture. findActiveX wires each button to onClick. onClick routes the tap to a hook that is
 * empty here and meant for subclasses, then dismisses the dialog.
 */
package com.android.opo.slides;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.android.opo.R;
import com.android.opo.ui.dialog.OPODialog;

public class SlideCtrlPictureDialog extends OPODialog implements View.OnClickListener {
  // 构造函数
  public SlideCtrlPictureDialog(Context pContext) {
    super(pContext);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    getWindow().setWindowAnimations(R.style.from_fuzzy_to_clearness);
  }
  
  @Override
  protected void findActiveX(View parent) {
    LinearLayout chPicBtn = (LinearLayout) parent.findViewById(R.id.ch_pic_btn);
    chPicBtn.setOnClickListener(this);
    
    LinearLayout cropPicBtn = (LinearLayout) parent.findViewById(R.id.crop_pic_btn);
    cropPicBtn.setOnClickListener(this);
    
    LinearLayout chPicStyle = (LinearLayout) parent.findViewById(R.id.ch_pic_style_btn);
    chPicStyle.setOnClickListener(this);
  }
  @Override
  protected View createContentView(Context pContext) {
    return View.inflate(pContext, R.layout.slide_ctrl_pic_dialog, null);
  }
  
  @Override
  protected void setWindowParams(WindowManager.LayoutParams params) {
    // Anchors the window's gravity to the top left. The half dim set here only takes effect
    // because the constructor adds FLAG_DIM_BEHIND.
    params.gravity = Gravity.TOP | Gravity.LEFT;
    params.dimAmount = 0.5f;
  }
  
  /**
   * Fits three item-size buttons in one row with padding before, between and after them, which is
   * four paddings. For example, size 60 and padding 8 give 3 * 60 + 4 * 8 = 212 pixels.
   */
  protected int getWidth() {
    return context.getResources().getDimensionPixelSize(R.dimen.spc_item_size) * 3 +
        context.getResources().getDimensionPixelSize(R.dimen.spc_item_padding) * 4;
  }
  
  /**
   * One item high with padding above and below; with the same values, 60 + 2 * 8 = 76 pixels.
   */
  protected int getHeight() {
    return context.getResources().getDimensionPixelSize(R.dimen.spc_item_size) +
        context.getResources().getDimensionPixelSize(R.dimen.spc_item_padding) * 2;
  }
  
  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.ch_pic_btn://更换图片
        chPicture();
        break;
      case R.id.crop_pic_btn://裁剪图片
        cropPicture();
        break;
      case R.id.ch_pic_style_btn://更换图片样式
        filterPicture();
        break;
    }
    // The dialog closes after every click, including a view id that matches no case.
    dismiss();
  }
  
  /**
   * These three hooks do nothing here; a subclass overrides them to act on the chosen button.
   */
  protected void chPicture(){}

  protected void cropPicture(){}

  protected void filterPicture(){}
}
