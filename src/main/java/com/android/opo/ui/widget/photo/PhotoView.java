package com.android.opo.ui.widget.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import uk.co.senab.photoview.DefaultOnDoubleTapListener;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The zoomable image of the photo screens: the library's PhotoView with a click on a single tap
 * and the double-tap zoom switched on by setOnDoubleListene().
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A single tap anywhere on the view, confirmed as not being a double tap, calls the listener.
     */
    public void setOnSingleClickListener(final View.OnClickListener listener) {
        setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                listener.onClick(PhotoView.this);
            }
        });
    }

    /**
     * A double tap zooms in to the medium and then the maximum scale, and back to the minimum.
     */
    public void setOnDoubleListene() {
        setOnDoubleTapListener(new DefaultOnDoubleTapListener((PhotoViewAttacher) getIPhotoViewImplementation()));
    }
}
