package com.android.opo.message;

import android.graphics.Bitmap;

import com.android.opo.gallery.GenerateNewBitmap;
import com.android.opo.home.Address;
import com.android.opo.home.Picture;
import com.android.opo.login.UserHeaderHDActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class LargerPictureActivity extends UserHeaderHDActivity {

    @Override
    protected void setImage() {

        final GenerateNewBitmap generateNewBitmap = new GenerateNewBitmap(this);
        final Picture picture = (Picture) getIntent().getSerializableExtra("pic");
        final Address address = (Address) getIntent().getSerializableExtra("address");
        final int picTime = getIntent().getIntExtra("picTime", 0);
        final String desc = getIntent().getStringExtra("desc");

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true);

        builder.preProcessor(new BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap bitmap) {
                Bitmap finalBitmap = generateNewBitmap.generate(bitmap, address, picTime,
                        desc);
                return finalBitmap;
            }
        });

        String fileId = String.format("%s_%s", picture.fileId, "detailPic");
        ImageLoader.getInstance().displayImage(picture.url, photoView, builder.build(), fileId);

    }
}
