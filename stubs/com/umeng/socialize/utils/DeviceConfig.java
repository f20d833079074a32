/*
 * Stand-in for com.umeng.socialize.utils.DeviceConfig of the Umeng share SDK (not served): the
 * application context the SDK keeps, set when UMShareAPI.get(context) is first called (Umeng's
 * initialisation).
 */
package com.umeng.socialize.utils;

import android.content.Context;

public class DeviceConfig {
    public static Context context;
}
