/*
 * Stand-in for the AMap search SDK's PoiSearch. Answers from the places in PoiData: those whose
 * category (医院, 学校) or name matches the query, in the query's city if it names one, within the
 * bound's radius, sorted by distance, paged (page numbers from 0). searchPOIAsyn delivers
 * onPoiSearched on the main looper with code 1000 (an empty page past the last one).
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    /**
     * The context is not used and nothing here throws, though the AMap constructor can throw
     * AMapException.
     */
    public PoiSearch(Context context, Query query) throws AMapException {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /**
     * Matching runs right away on the caller's thread and only the answer is posted to the main
     * looper, whereas the AMap SDK does the search off the caller's thread.
     */
    public void searchPOIAsyn() {
        final Query q = query;
        final int pageNum = q.getPageNum(), pageSize = q.getPageSize();
        final List<PoiItem> found = search(q, bound);
        handler.post(new Runnable() {
            @Override
            public void run() {
                int from = Math.min(found.size(), pageNum * pageSize);
                int to = Math.min(found.size(), from + pageSize);
                int pageCount = (found.size() + pageSize - 1) / pageSize;
                if (listener != null) {
                    // The code is always 1000 here, even for an empty page past the last, whereas
                    // the SDK gives other codes when a request fails.
                    listener.onPoiSearched(new PoiResult(q, pageCount, new ArrayList<PoiItem>(found.subList(from, to))), 1000);
                }
            }
        });
    }

    private static List<PoiItem> search(Query q, SearchBound bound) {
        List<PoiItem> found = new ArrayList<PoiItem>();
        String[] lines = PoiData.PLACES.split("\n");
        for (int i = 0; i < lines.length; i++) {
            String[] f = lines[i].split("\\|");
            if (f.length < 6) {
                continue;
            }
            String type = f[0], city = f[1], name = f[2], address = f[5];
            boolean typeOk = q.getCategory().isEmpty() || type.contains(q.getCategory());
            boolean keyOk = q.getQueryString().isEmpty() || name.contains(q.getQueryString()) || type.contains(q.getQueryString());
            boolean cityOk = q.getCity().isEmpty() || city.contains(q.getCity()) || q.getCity().contains(city);
            if (!typeOk || !keyOk || !cityOk) {
                continue;
            }
            LatLonPoint point = new LatLonPoint(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
            int distance = -1;
            if (bound != null) {
                distance = Math.round(AMapUtils.calculateLineDistance(
                        new LatLng(bound.getCenter().getLatitude(), bound.getCenter().getLongitude()),
                        new LatLng(point.getLatitude(), point.getLongitude())));
                if (distance > bound.getRange()) {
                    continue;
                }
            }
            // The id is made from the place's line in PoiData, not taken from a real AMap POI id.
            found.add(new PoiItem("P" + (i + 1), point, name, address, type, distance));
        }
        if (bound != null && bound.isDistanceSort()) {
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return Integer.compare(a.getDistance(), b.getDistance());
                }
            });
        }
        return found;
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String queryString;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String queryString, String category, String city) {
            this.queryString = queryString == null ? "" : queryString;
            this.category = category == null ? "" : category;
            this.city = city == null ? "" : city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public String getQueryString() {
            return queryString;
        }

        public String getCategory() {
            return category;
        }

        public String getCity() {
            return city;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int range;
        private final boolean distanceSort;

        /** A circle of range metres round center. */
        public SearchBound(LatLonPoint center, int range, boolean isDistanceSort) {
            this.center = center;
            this.range = range;
            this.distanceSort = isDistanceSort;
        }

        public LatLonPoint getCenter() {
            return center;
        }

        public int getRange() {
            return range;
        }

        public boolean isDistanceSort() {
            return distanceSort;
        }
    }
}
