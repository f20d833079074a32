/*
 * Checks that Dns.getAddressesString gives a non-empty result for one host name and an empty
 * string for another.
 */
package com.qiniu.android.test;

import android.test.AndroidTestCase;

import com.qiniu.android.utils.Dns;

import junit.framework.Assert;

public class DnsTest extends AndroidTestCase {
    public void testDns() {
        Assert.assertTrue(!Dns.getAddressesString("qiniu.com").equals(""));
        String ip = Dns.getAddressesString("nodns.qiniu.com");
        Assert.assertEquals("", ip);
    }
}
