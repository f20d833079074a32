/*
 * Stand-in for com.baidu.mapapi.search.core.SearchResult of the Baidu Map SDK (not served): the
 * result's error code. Only the codes used here.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR,
        NETWORK_ERROR
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
