/*
 * Stand-in for com.baidu.mapapi.search.district.OnGetDistricSearchResultListener of the Baidu Map
 * SDK (not served).
 */
package com.baidu.mapapi.search.district;

public interface OnGetDistricSearchResultListener {
    void onGetDistrictResult(DistrictResult result);
}
