/*
 * Changes only the light-status-bar bit and leaves every other system UI flag as read from the
 * decor view.
 */
package com.example.property_integrated_project.yuntong.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class StatusBarColorUtils {

    /**
     * 状态栏图标和文字：dark 为深色，否则为浅色（API 23 起）
     */
    public static void setStatusBarDarkIcon(Activity activity, boolean dark) {
        // Below API 23 the call does nothing, because that flag does not exist there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            int flags = decorView.getSystemUiVisibility();
            if (dark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }
}
