/*
 * Stand-in for com.baidu.mapapi.search.district.DistrictSearch of the Baidu Map SDK (not served).
 * Baidu's search service is not reached: each search answers, on the main thread as the SDK does,
 * with a result whose error is NETWORK_ERROR and which holds no outline.
 */
package com.baidu.mapapi.search.district;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class DistrictSearch {
    private OnGetDistricSearchResultListener listener;

    public static DistrictSearch newInstance() {
        return new DistrictSearch();
    }

    public void setOnDistrictSearchListener(OnGetDistricSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchDistrict(DistrictSearchOption option) {
        final OnGetDistricSearchResultListener l = listener;
        if (l == null) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DistrictResult result = new DistrictResult();
                result.error = SearchResult.ERRORNO.NETWORK_ERROR;
                l.onGetDistrictResult(result);
            }
        });
        return true;
    }
}
