/*
 * Receives the outcome of a BaiduLocation lookup: either an Address, or an error code with a
 * message.
 */
package com.android.opo.location;

import com.android.opo.home.Address;

public interface BaiduLocationCallBack {

    void getAddress(Address address);

    void onError(int code, String msg);
}
