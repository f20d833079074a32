/*
 * Stand-in for com.tencent.android.tpush.XGPushClickedResult of the Tencent XG push SDK (not
 * served): the push notification the user tapped to open a screen.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private String title;
    private String customContent;

    public String getTitle() {
        return title;
    }

    public String getCustomContent() {
        return customContent;
    }
}
