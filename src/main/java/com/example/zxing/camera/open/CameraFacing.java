/*
 * Names the side of the device a camera faces: back or front.
 */
package com.example.zxing.camera.open;

public enum CameraFacing {

  BACK,
  FRONT

}
