/*
 * Reports whether the app may post notifications. The public check goes through
 * NotificationManagerCompat. From API 26 it treats every importance except IMPORTANCE_NONE as
 * enabled; below that it asks areNotificationsEnabled. Two private helpers reach an answer through
 * reflection instead. One reads the OP_POST_NOTIFICATION op code and passes it to AppOpsManager's
 * checkOpNoThrow. The other asks the NotificationManager's internal service object. On failure the
 * first returns false and the second returns true.
 */
package com.example.property_integrated_project;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotificationUtil {
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    public static boolean isNotifyEnabled(Context context) {
        // From API 26 the user can set an app's importance to none, and that value alone means
        // blocked; IMPORTANCE_LOW, for example, still counts as enabled.
        if (Build.VERSION.SDK_INT >= 26) {
            return NotificationManagerCompat.from(context).getImportance() != NotificationManager.IMPORTANCE_NONE;
        } else {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
    }

    private static boolean isEnabledV19(Context context) {
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer
                    .TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

            // OP_POST_NOTIFICATION is a static field, so the argument passed to get is ignored and
            // only the op code is read.
            int value = (int) opPostNotificationValue.get(Integer.class);
            // Only MODE_ALLOWED yields true; MODE_IGNORED or any other mode counts as disabled.
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager
                    .MODE_ALLOWED);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every reflection or invocation failure ends here, so this helper reports disabled
        // whenever it cannot tell.
        return false;
    }

    private static boolean isEnableV26(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        try {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // getDeclaredMethod finds getService whatever its access modifier, and setAccessible
            // lets it be invoked from outside the class.
            Method method_getSerivce = notificationManager.getClass().getDeclaredMethod("getService");
            method_getSerivce.setAccessible(true);
            Object iNotificationManager = method_getSerivce.invoke(notificationManager);
            Method sNotificationmethod = iNotificationManager
                    .getClass()
                    .getDeclaredMethod("areNotificationsEnabledForPackage",String.class,Integer.TYPE);
            sNotificationmethod.setAccessible(true);
            Log.d("PermissionPluginRegist", "跳转到权限界面"+sNotificationmethod.invoke(iNotificationManager, pkg, uid));
            // The pair of package name and uid identifies this app to the service.
            return (boolean) sNotificationmethod.invoke(iNotificationManager, pkg, uid);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("PermissionPluginRegist", "跳转到权限界面" + e.toString());
            //出现异常时按已开启处理
            return true;
        }
    }
}
