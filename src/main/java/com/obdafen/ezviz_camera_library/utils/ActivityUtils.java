package com.obdafen.ezviz_camera_library.utils;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ActivityUtils {

    private static Map<String,Activity> destoryMap = new HashMap<>();

    /**
     * 添加到销毁队列
     * @param activity 要销毁的activity
     */
    public static void addDestoryActivity(Activity activity,String activityName) {
        // A second activity stored under the same name replaces the first, so only the latest one
        // per name can be finished.
        destoryMap.put(activityName,activity);
    }

    /**
     * 销毁指定Activity
     */
    public static void destoryActivity(String activityName) {
        Set<String> keySet=destoryMap.keySet();
        if (keySet.size()>0){
            for (String key:keySet){
                // activityName must not be null, or equals throws a NullPointerException once the
                // map holds any entry.
                if (activityName.equals(key)){
                    destoryMap.get(key).finish();
                }

            }
            // The finished activity is let go, so the static map does not keep it alive.
            destoryMap.remove(activityName);

        }
    }
}
