/*
 * Holds a single SharedPreferences named ezviz_camera_library. The first init call creates it, and
 * later calls keep that first instance.
 */
package com.obdafen.ezviz_camera_library.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 萤石库的本地存储，页面打开时初始化。
 */
public class SpTool {
    private static SharedPreferences mSp;

    public static void init(Application application) {
        if (mSp == null) {
            mSp = application.getSharedPreferences("ezviz_camera_library", Context.MODE_PRIVATE);
        }
    }
}
