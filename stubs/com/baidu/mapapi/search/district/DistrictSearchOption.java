/*
 * Stand-in for com.baidu.mapapi.search.district.DistrictSearchOption of the Baidu Map SDK (not
 * served): the city to search for.
 */
package com.baidu.mapapi.search.district;

public class DistrictSearchOption {
    String cityName;

    public DistrictSearchOption cityName(String cityName) {
        this.cityName = cityName;
        return this;
    }
}
