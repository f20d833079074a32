/*
 * Passes an autofocus result to CameraManager: once setIsToTakePic(true) has been called, every
 * focus callback requests a picture, whether or not focusing succeeded.
 */
package com.android.opo.camera;

import android.hardware.Camera;

public class AutoFocusCallback implements Camera.AutoFocusCallback {
    private final CameraManager mCameraManager;
    private boolean isToTakePic;
    public AutoFocusCallback(CameraManager pCameraManager) {
        mCameraManager = pCameraManager;
    }

    public void setIsToTakePic(boolean pIsToTakePic) {
        isToTakePic = pIsToTakePic;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (isToTakePic) {
            mCameraManager.requestTakePicture();
        }
    }
}
