/*
 * Lets the user crop one picture of a slide template. setBitmap loads the slide config from the
 * disk cache and picks the image named by the tplIdx and picIdx intent extras. onClickEnsure
 * stores the crop bounds on that image, writes the whole config back to the cache and returns
 * RESULT_OK.
 */
package com.android.opo.slides;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import com.android.opo.upload.CutPhotoActivity;
import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SlideCutPhotoActivity extends CutPhotoActivity {
  private int picIdx;
  private int tplIdx;
  private Slide slide;
  private int height;
  private int width;
  private static final String TAG = SlideCutPhotoActivity.class.getSimpleName();
  
  @Override
  protected void setBitmap() {
    // The slide is kept in a field so onClickEnsure edits and saves the same object that was
    // loaded here. Missing extras default to index 0.
    slide = OPOTools.readOPONodeFromDiskCache(FileMgr.getSlideConfFile(this), Slide.class);
    tplIdx = this.getIntent().getIntExtra("tplIdx", 0);
    picIdx = this.getIntent().getIntExtra("picIdx", 0);
    try {
      filePath = slide.lstTpl.get(tplIdx).lstImage.get(picIdx).path;
      FileInputStream in = new FileInputStream(filePath);
      try {
        bitmap = BitmapFactory.decodeStream(in);
      } finally {
        try {
          in.close();
        } catch (IOException ignored) {
        }
      }
      cropImageView.setImageBitmap(bitmap);
    }
    catch (FileNotFoundException e) {
      e.printStackTrace();
      // If the image file cannot be opened, the activity closes without setting a result.
      this.finish();
    }
  }
  
  @Override
  protected void onClickEnsure() {
    Rect cropRect = cropImageView.getCroppedRect();
    TemplateConf.Image image = slide.lstTpl.get(tplIdx).lstImage.get(picIdx);
    image.startX = cropRect.left;
    image.endX = cropRect.right;
    // Y values are flipped against the image height so they are measured from the bottom edge. For
    // example, with height 1000, a rect with top 100 and bottom 400 gives startY 600 and endY 900.
    image.startY = image.height-cropRect.bottom;
    image.endY = image.height-cropRect.top;
    Log.d(TAG, "startX:" + image.startX + ",startY:" + image.startY + ",endX:" + image.endX + ",endY:" + image.endY);
    OPOTools.writeOPONodeToDiskCache(FileMgr.getSlideConfFile(this), slide);
    this.setResult(RESULT_OK);
    this.finish();
  }
}
