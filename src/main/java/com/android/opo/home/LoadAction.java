/*
 * Tells getLifeEvents how to merge a fetched page into the list.
 */
package com.android.opo.home;

public enum LoadAction {
    RESET,// 重新加载首页
    GET_BEFORE,
    GET_AFTER
    // 上拉刷新
}
