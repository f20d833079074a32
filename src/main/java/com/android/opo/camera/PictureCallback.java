/*
 * Camera picture callback that keeps the CameraManager and the Context it returns; onPictureTaken
 * as shown takes no action on the data.
 */
package com.android.opo.camera;

import android.content.Context;
import android.hardware.Camera;

public class PictureCallback implements Camera.PictureCallback {
    private final CameraManager mCameraManager;
    private final Context mContext;

    public PictureCallback(CameraManager pCameraManager) {
        mCameraManager = pCameraManager;
        mContext = pCameraManager.getContext();
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
    }

}
