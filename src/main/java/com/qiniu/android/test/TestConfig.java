/*
 * Holds the upload token as one static constant for tests.
 */
package com.qiniu.android.test;

public final class TestConfig {
    public final static String token = "YOUR_UPLOAD_TOKEN";
}
