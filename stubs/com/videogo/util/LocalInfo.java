// Stand-in for the EZ Open SDK (a camera cloud and device client no registry serves).
package com.videogo.util;

import android.content.res.Resources;

public class LocalInfo {
    private static final LocalInfo INSTANCE = new LocalInfo();

    public static LocalInfo getInstance() {
        return INSTANCE;
    }

    public int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
