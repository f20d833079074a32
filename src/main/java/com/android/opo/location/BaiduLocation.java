/*
 * Gets a position fix from the location client and hands it to a BaiduLocationCallBack as an
 * Address. The constructor registers this object as the listener and applies the options. These
 * options include scan span 0, GPS off, address and POI list requested, and "bd09ll" coordinates.
 * After start(), onReceiveLocation turns network or offline results into an Address. When
 * isNeedPoi is set, it first runs a BaiduLocationRH request and delivers the address when that
 * request ends, whether it succeeded or failed. Server, network and criteria errors go to onError
 * instead. stop() unregisters the listener, stops the client and cancels requests sent under TAG.
 */
package com.android.opo.location;

import android.text.TextUtils;
import android.util.Log;

import com.android.opo.BaseActivity;
import com.android.opo.GlobalXUtil;
import com.android.opo.R;
import com.android.opo.home.Address;
import com.android.opo.net.OPORequest;
import com.android.opo.net.RequestHandler;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BaiduLocation implements BDLocationListener {


    /**
     * Also used as the request tag in poisRequest and stop. It is static, so every instance shares
     * the same tag.
     */
    private static final String TAG = BaiduLocation.class.getSimpleName();

    private BaseActivity act;
    private BaiduLocationCallBack callBack;
    private LocationClient client = null;


    // 是否需要获取多余的信息，例如poi信息
    private boolean isNeedPoi;

    public BaiduLocation(BaseActivity act, BaiduLocationCallBack callBack) {
        this(act, callBack, false);
    }

    public BaiduLocation(BaseActivity act, BaiduLocationCallBack callBack, boolean isNeedPoi) {
        this.act = act;
        this.client = new LocationClient(act.getApplicationContext());
        this.client.registerLocationListener(this);
        // initLocation only configures the client. Nothing is delivered before start(), so
        // callBack and isNeedPoi are set in time even though they are assigned afterwards.
        this.initLocation();
        this.callBack = callBack;
        this.isNeedPoi = isNeedPoi;
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setCoorType("bd09ll");
        option.setScanSpan(0);
        option.setIsNeedAddress(true);
        option.setOpenGps(false);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        this.client.setLocOption(option);
    }

    public void start() {
        this.client.start();
    }

    /**
     * Unregisters before stopping, so no further onReceiveLocation reaches the callback. The
     * cancel uses the shared tag, so it covers any pending POI request sent under TAG.
     */
    public void stop() {
        this.client.unRegisterLocationListener(this);
        this.client.stop();
        GlobalXUtil.get().cancelRequest(TAG);
    }

    @Override
    public void onReceiveLocation(BDLocation location) {

        Address address;
        // Network and offline fixes take identical paths. Any location type not tested here,
        // including successful types other than these two, triggers neither getAddress nor
        // onError.
        if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
            address = genAdress(location);
            // The non-POI branch builds a fresh Address with genAdress rather than reusing
            // address. The result has the same field values.
            if (isNeedPoi)
                poisRequest(address);
            else
                this.callBack.getAddress(genAdress(location));
        } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
            address = genAdress(location);
            if (isNeedPoi)
                poisRequest(address);
            else
                this.callBack.getAddress(genAdress(location));
        } else if (location.getLocType() == BDLocation.TypeServerError) {
            Log.d(TAG, "服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
            // All three error types report code 500 with the same net_error text. Only the log
            // line tells them apart.
            this.callBack.onError(500, act.getString(R.string.net_error));
        } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
            Log.d(TAG, "网络不同导致定位失败，请检查网络是否通畅");
            this.callBack.onError(500, act.getString(R.string.net_error));
        } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
            Log.d(TAG, "无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
            this.callBack.onError(500, act.getString(R.string.net_error));
        }
    }

    private Address genAdress(BDLocation location) {
        Address address = new Address();
        address.lat = location.getLatitude();
        address.lng = location.getLongitude();
        address.city = location.getCity();
        address.province = location.getProvince();
        address.district = location.getDistrict();
        address.street = location.getStreet();
        // Plain concatenation with no separators. For example, city "A", district "B", street "C"
        // gives name "ABC".
        address.name = address.city + address.district + address.street;

        return address;
    }

    /**
     * Exactly one getAddress call follows each request outcome. On success with no failReason, the
     * handler's tourist and pois are copied in first. On a failReason or a Volley error, the
     * address goes out without them.
     */
    private void poisRequest(final Address address) {

        final BaiduLocationRH rh = new BaiduLocationRH(act, address.lat, address.lng);

        OPORequest request = new OPORequest(rh, new Response.Listener<RequestHandler>() {

            @Override
            public void onResponse(RequestHandler response) {
                // unpack sets failReason only for a non-zero service status, so an empty value
                // means the reply parsed with status 0.
                if (TextUtils.isEmpty(rh.failReason)) {

                    address.tourist = rh.tourist;
                    address.pois = rh.pois;
                }
                callBack.getAddress(address);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.getAddress(address);
            }
        });
        GlobalXUtil.get().sendRequest(request, TAG);

    }
}
