/*
 * Builds and parses a place search around one point for AddressSelectorActivity. getFinalURL
 * returns a GET URL that carries the URL-encoded query, the address as "lat,lng" and the radius.
 * unpack turns the JSON reply into the addresses list, optionally starting it with a row named
 * after the raw query. The caller reads addresses once the response listener fires.
 */
package com.android.opo.gallery;

import android.app.Activity;

import com.android.opo.home.Address;
import com.android.opo.net.RequestHandler;
import com.android.volley.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressSelectorRadiusRh extends RequestHandler {

    String query = "";
    int radius;
    /**
     * Keeps the unencoded query, because getFinalURL overwrites query with its encoded form and
     * the added row must show readable text.
     */
    String place="";
    Address address;
    List<Address> addresses = new ArrayList<>();
    /**
     * When true, unpack starts the list with an address whose only field set is the name.
     */
    boolean isNeedAdd;
    public AddressSelectorRadiusRh(Activity act, Address address , int radius , String query , boolean IsNeedAdd) {
        super(act);
        this.radius = radius;
        this.query = query;
        this.address = address;
        isNeedAdd = IsNeedAdd;
        place = query;
    }

    @Override protected int getHttpMothod() {
        return Request.Method.GET;
    }
    /**
     * For example, with query "park", isNeedAdd true and three results, the list holds four
     * entries, the first named "park". If "results" is missing or null, only the added row (or
     * nothing) remains.
     */
    @Override protected void unpack(String result) throws JSONException {
        JSONObject object = new JSONObject(result);
        if (isNeedAdd) {
            Address uAddress = new Address();
            uAddress.name = place;
            addresses.add(uAddress);
        }

        if (!object.isNull("results")) {
            JSONArray array = object.getJSONArray("results");
            for (int i = 0; i < array.length(); i++) {
                Address add =new Address();
                add.setData(array.getJSONObject(i));
                addresses.add(add);
            }
        }
    }

    @Override
    protected String getFinalURL() {
        try {
            // From here on query holds the encoded text; place keeps the original.
            query = URLEncoder.encode(query, "utf-8");
            // For example, lat 39.9 and lng 116.4 become "39.9,116.4"; the radius is inserted as
            // an integer such as 5000.
            String location = address.lat+","+address.lng;
            return String.format("http://api.map.baidu.com/place/v2/search?query=%s&location=%s&radius=%d&output=json&ak=YOUR_BAIDU_AK",query,location,radius);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when the UTF-8 encoding call throws.
        return "";
    }
}
