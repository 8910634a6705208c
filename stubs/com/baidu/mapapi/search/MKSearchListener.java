/*
 * Stand-in for the Baidu map SDK 2.x MKSearchListener: receives the answer of a POI search.
 */
package com.baidu.mapapi.search;

public interface MKSearchListener {
    /** error is 0 on success; 100 (result not found) comes with a null result. */
    void onGetPoiResult(MKPoiResult result, int type, int error);
}
