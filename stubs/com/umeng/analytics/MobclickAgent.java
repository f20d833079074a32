/*
 * Stand-in for com.umeng.analytics.MobclickAgent of the Umeng analytics SDK (not served). The
 * analytics service is not reached: events are dropped.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
    }
}
