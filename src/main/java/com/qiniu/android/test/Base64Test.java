/*
 * Checks that UrlSafeBase64 encodes a string containing non-ASCII characters and '/', '+', '='
 * into the exact expected text.
 */
package com.qiniu.android.test;

import android.test.AndroidTestCase;

import com.qiniu.android.utils.UrlSafeBase64;

import java.io.UnsupportedEncodingException;

import junit.framework.Assert;

public class Base64Test extends AndroidTestCase{
    public void testEncode() throws UnsupportedEncodingException {
        String data = "你好/+=";
        String result = UrlSafeBase64.encodeToString(data);
        Assert.assertEquals("5L2g5aW9Lys9", result);
    }
}
