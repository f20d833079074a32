/*
 * Stand-in for com.umeng.socialize.media.UMImage of the Umeng share SDK (not served): the picture
 * of a share, given as a URL, a file or a bitmap.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class UMImage {
    private final Object image;

    public UMImage(Context context, String url) {
        this.image = url;
    }

    public UMImage(Context context, File file) {
        this.image = file;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.image = bitmap;
    }
}
