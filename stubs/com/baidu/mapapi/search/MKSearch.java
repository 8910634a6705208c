/*
 * Stand-in for the Baidu map SDK 2.x MKSearch (nearby POI search only). It answers from the small
 * list of real places below (approximate coordinates): places whose category is the keyword or
 * whose name holds it, within the radius, nearest first, delivered later on the main thread as
 * the SDK's asynchronous answer is.
 */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.Comparator;

public class MKSearch {
    // category|name|latitude|longitude|address
    private static final String PLACES = """
            医院|北京协和医院|39.9127|116.4166|北京市东城区帅府园1号
            医院|北京大学人民医院|39.9372|116.3543|北京市西城区西直门南大街11号
            学校|北京大学|39.9869|116.3059|北京市海淀区颐和园路5号
            学校|清华大学|40.0003|116.3264|北京市海淀区双清路30号
            城市|北京市|39.9042|116.4074|北京市
            城市|天津市|39.0842|117.2009|天津市
            城市|廊坊市|39.5380|116.6837|河北省廊坊市
            城市|唐山市|39.6305|118.1802|河北省唐山市
            医院|四川大学华西医院|30.6421|104.0636|成都市武侯区国学巷37号
            医院|四川省人民医院|30.6627|104.0384|成都市青羊区一环路西二段32号
            医院|都江堰市人民医院|30.9980|103.6180|都江堰市
            医院|汶川县人民医院|31.4770|103.5900|阿坝州汶川县威州镇
            学校|四川大学(望江校区)|30.6307|104.0838|成都市武侯区一环路南一段24号
            学校|成都石室中学|30.6550|104.0610|成都市青羊区文庙前街93号
            学校|映秀小学|31.0600|103.4880|阿坝州汶川县映秀镇
            城市|成都市|30.5728|104.0668|四川省成都市
            城市|都江堰市|30.9885|103.6470|四川省都江堰市
            城市|绵阳市|31.4675|104.6791|四川省绵阳市
            城市|雅安市|29.9801|103.0133|四川省雅安市
            医院|雅安市人民医院|29.9870|103.0010|雅安市雨城区
            学校|四川农业大学(雅安校区)|29.9820|103.0000|雅安市雨城区新康路46号
            医院|昆明医科大学第一附属医院|25.0330|102.6960|昆明市五华区西昌路295号
            学校|云南大学(东陆校区)|25.0580|102.7020|昆明市五华区翠湖北路2号
            城市|昆明市|25.0389|102.7183|云南省昆明市
            """;

    private MKSearchListener listener;

    public boolean init(BMapManager manager, MKSearchListener listener) {
        this.listener = listener;
        return true;
    }

    /** Returns 0 once the search is under way; the answer reaches the listener afterwards. */
    public int poiSearchNearBy(String key, final GeoPoint center, int radius) {
        final ArrayList<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
        for (String line : PLACES.split("\n")) {
            String[] f = line.split("\\|");
            if (!f[0].equals(key) && !f[1].contains(key)) {
                continue;
            }
            MKPoiInfo poi = new MKPoiInfo();
            poi.name = f[1];
            poi.pt = new GeoPoint((int) (Double.parseDouble(f[2]) * 1E6), (int) (Double.parseDouble(f[3]) * 1E6));
            poi.address = f[4];
            if (DistanceUtil.getDistance(center, poi.pt) <= radius) {
                found.add(poi);
            }
        }
        found.sort(Comparator.comparingDouble(p -> DistanceUtil.getDistance(center, p.pt)));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (found.isEmpty()) {
                    listener.onGetPoiResult(null, 0, 100);
                } else {
                    listener.onGetPoiResult(new MKPoiResult(found), 0, 0);
                }
            }
        });
        return 0;
    }
}
