package com.android.opo;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

//图片加载的通用回调，按需重写其中的方法
public class CommonImageLoadListener extends SimpleImageLoadingListener {
}
