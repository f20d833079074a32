/*
 * Reverse-geocodes one point. getFinalURL sends "lat,lng" together with returnPois. unpack reads
 * the status and the address components into public fields for the caller to read after the
 * response. When returnPois is above zero, unpack also scans the POI array for the first entry
 * whose type equals a localized string and keeps that entry's name as tourist.
 */
package com.android.opo.location;

import com.android.opo.BaseActivity;
import com.android.opo.R;
import com.android.opo.home.Poi;
import com.android.opo.net.RequestHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduLocationRH extends RequestHandler {

    // 大于0时请求并解析poi信息
    public int returnPois = 0;

    private double lat;

    private double lng;

    public String province;
    public String city;
    public String district;
    public String street;
    public String address;
    public List<Poi> pois;
    public String tourist;

    /**
     * Does not call super(act), and leaves returnPois at 0, so unpack never reaches the POI branch
     * that reads act.
     */
    public BaiduLocationRH(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public BaiduLocationRH(BaseActivity act, double lat, double lng, int returnPois) {
        super(act);
        this.lat = lat;
        this.lng = lng;
        this.returnPois = returnPois;
    }

    public BaiduLocationRH(BaseActivity act, double lat, double lng) {
        this(act, lat, lng, 0);
    }

    @Override
    protected String getFinalURL() {
        // Latitude comes first here, the reverse of the "lng,lat" order used by
        // BaiduCoorConvertRH.
        String param = lat + "," + lng;
        String url = String.format("http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&mcode=YOUR_SHA1_FINGERPRINT;com.android.opo&location=%s&output=json&pois=%d", param, returnPois);
        return url;
    }

    @Override
    protected int getHttpMothod() {
        return 0;
    }

    @Override
    protected void unpack(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        code = json.getInt("status");
        if (code == 0) {
            JSONObject resultJSON = json.getJSONObject("result");
            JSONObject addressInfo = resultJSON.getJSONObject("addressComponent");
            // JSONObject.getString throws JSONException when the key is missing. district and
            // street go through the inherited getString helper instead.
            province = addressInfo.getString("province");
            city = addressInfo.getString("city");
            district = getString(addressInfo, "district");
            street = getString(addressInfo, "street");
            if (returnPois > 0) {
                JSONArray poiArray = resultJSON.getJSONArray("pois");
                pois = new ArrayList<Poi>();
                // The loop stops at the first POI whose type matches. If none matches, tourist
                // keeps its previous value, which starts as null.
                for (int i = 0; i < poiArray.length(); i++) {
                    JSONObject poiJSON = poiArray.getJSONObject(i);
                    Poi poi = new Poi();
                    poi.set(poiJSON);
                    if (poi.type.equals(act.getString(R.string.lv_you_jing_dian))) {
                        tourist = poi.name;
                        break;
                    }
                }
            }

            // Same separator-less join as BaiduLocation.genAdress.
            address = city + district + street;

        } else {
            // A non-zero status stores the service message. Every other result field keeps its
            // previous value.
            failReason = json.getString("message");
        }
    }

}
