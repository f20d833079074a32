package com.example.zxing;

/**
 * Which type of Intent the CaptureActivity was launched with.
 */
enum IntentSource {

  NATIVE_APP_INTENT,
  PRODUCT_SEARCH_LINK,
  ZXING_LINK,
  /**
   * NONE marks a launch that matched none of the other sources.
   */
  NONE

}
