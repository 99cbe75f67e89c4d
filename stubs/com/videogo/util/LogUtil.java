// Stand-in for the EZ Open SDK (a camera cloud and device client no registry serves).
package com.videogo.util;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
