package com.android.opo.camera;

import android.content.Context;
import android.hardware.Camera;

/**
 * Holds the opened camera for the capture screen's callbacks: AutoFocusCallback asks it to take
 * the picture, which then goes to PictureCallback.
 */
public class CameraManager {
    private final Context mContext;
    private final Camera mCamera;
    private final PictureCallback mPictureCallback;

    public CameraManager(Context pContext, Camera pCamera) {
        mContext = pContext;
        mCamera = pCamera;
        mPictureCallback = new PictureCallback(this);
    }

    public Context getContext() {
        return mContext;
    }

    public void requestTakePicture() {
        mCamera.takePicture(null, null, mPictureCallback);
    }
}
