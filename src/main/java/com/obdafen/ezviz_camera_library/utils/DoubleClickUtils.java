/*
 * Drops repeat clicks by remembering, per key, when the last accepted click happened; the
 * overloads supply the key "default" and a 1000 ms interval where omitted.
 */
package com.obdafen.ezviz_camera_library.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class DoubleClickUtils {

    /**
     * Holds at most five keys: a put that makes six drops the earliest inserted key, so its next
     * click counts as a first click.
     */
    private static final LinkedHashMap<String, Long> MAPS = new LinkedHashMap<String, Long>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return MAPS.size() > 5;
        }
    };

    /**
     * @param key           key，标记不同类型的按钮、事件
     * @param timeInterval 时间间隔，超过这个间隔即认为不是连续的双击，单位ms
     * @return 是否为连续双击
     */
    public static boolean isFastDoubleClick(String key, int timeInterval) {

        //上一次点击时间
        Long lastClickTime = MAPS.get(key);
        //当前时间
        long currentTime = System.currentTimeMillis();

        if (lastClickTime != null && currentTime - lastClickTime < timeInterval) {
            return true;
        }

        // Only accepted clicks update the time, so rapid taps are measured from the first: with
        // 1000 ms, taps at 0, 600 and 1200 give false, true, false.
        MAPS.put(key, currentTime);

        return false;
    }

    public static boolean isFastDoubleClick(String key) {
        return isFastDoubleClick(key, 1000);
    }

    public static boolean isFastDoubleClick(int timeInterval) {
        return isFastDoubleClick("default", timeInterval);
    }

    public static boolean isFastDoubleClick() {
        return isFastDoubleClick("default", 1000);
    }

}
