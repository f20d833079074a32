/*
 * Stand-in for com.tencent.android.tpush.XGPushManager of the Tencent XG push SDK (not served). The
 * push service is not reached: registerPush answers the callback with onFail, no screen is ever
 * opened from a push notification (onActivityStarted gives null), and the rest do nothing.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

public class XGPushManager {

    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        if (callback != null) {
            callback.onFail(null, -1, "推送服务不可用");
        }
    }

    public static void unregisterPush(Context context) {
    }

    public static XGPushClickedResult onActivityStarted(Activity activity) {
        return null;
    }

    public static void onActivityStoped(Activity activity) {
    }
}
