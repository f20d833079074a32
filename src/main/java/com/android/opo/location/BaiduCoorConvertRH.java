/*
 * Converts a batch of longitude/latitude pairs through a remote coordinate-conversion call and
 * maps the converted pairs back to where they sat in the input list. Both constructors run init,
 * which skips pairs whose two values are both zero, joins the rest into one semicolon-separated
 * query string and records each kept pair's input index in validPos. getFinalURL puts that string
 * into the request URL. unpack then pairs the i-th returned result with validPos[i] to fill
 * mapResult.
 */
package com.android.opo.location;

import com.android.opo.BaseActivity;
import com.android.opo.net.RequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduCoorConvertRH extends RequestHandler {

    /**
     * Accumulates "lng,lat" entries joined by ";". It starts empty so the first entry gets no
     * leading separator.
     */
    private String param = "";

    /**
     * Keyed by index in the caller's original list. Zero pairs that were skipped are never
     * present, and the map stays empty on a non-zero status or a result count mismatch.
     */
    public Map<Integer, double[]> mapResult = new HashMap<Integer, double[]>();

    /**
     * Input index of each pair sent, in send order, so the i-th service result belongs at
     * validPos.get(i).
     */
    private List<Integer> validPos = new ArrayList<Integer>();

    public BaiduCoorConvertRH(BaseActivity act, List<double[]> lngAndLatArray) {
        super(act);
        init(lngAndLatArray);
    }

    public BaiduCoorConvertRH(List<double[]> lngAndLatArray) {
        init(lngAndLatArray);
    }

    private void init(List<double[]> lngAndLatArray) {
        // Example: input [(0,0), (116.3,39.9), (121.4,31.2)] gives param "116.3,39.9;121.4,31.2"
        // and validPos [1, 2].
        for (int i = 0; i < lngAndLatArray.size(); i++) {
            double[] lngAndLat = lngAndLatArray.get(i);
            // 过滤掉为0的坐标，并记录有效坐标的位置
            if (lngAndLat[0] != 0 || lngAndLat[1] != 0) {
                // A non-empty validPos means an entry was already written, so the separator only
                // ever goes between entries.
                if (validPos.size() > 0)
                    param = param + ";" + lngAndLat[0] + "," + lngAndLat[1];
                else
                    param = param + lngAndLat[0] + "," + lngAndLat[1];
                validPos.add(i);
            }
        }
    }

    @Override
    protected int getHttpMothod() {
        return 0;
    }

    @Override
    protected String getFinalURL() {
        String url = String.format("http://api.map.baidu.com/geoconv/v1/?ak=YOUR_BAIDU_AK&mcode=YOUR_SHA1_FINGERPRINT;com.android.opo&from=1&to=5&coords=%s", param);
        return url;
    }

    @Override
    protected void unpack(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        code = json.getInt("status");
        if (code == 0) {
            JSONArray resultArray = json.getJSONArray("result");
            // When the counts differ, results cannot be matched to positions, so nothing is stored
            // even though code is 0.
            if (resultArray.length() == validPos.size()) {
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject lngAndLatJSON = resultArray.getJSONObject(i);
                    int pos = validPos.get(i);
                    double lng = lngAndLatJSON.getDouble("x");
                    double lat = lngAndLatJSON.getDouble("y");
                    mapResult.put(pos, new double[]{lng, lat});
                }
            }
        } else {
            // A non-zero status keeps the service's message as failReason and leaves mapResult
            // untouched.
            failReason = json.getString("message");
        }
    }
}
