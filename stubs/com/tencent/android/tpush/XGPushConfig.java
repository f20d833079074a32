/*
 * Stand-in for com.tencent.android.tpush.XGPushConfig of the Tencent XG push SDK (not served). The
 * push service is not reached, so the device has no push token: getToken gives "".
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    public static void enableDebug(Context context, boolean debug) {
    }

    public static String getToken(Context context) {
        return "";
    }
}
