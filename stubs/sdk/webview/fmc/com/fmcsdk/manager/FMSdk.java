// Stand-in for the FMC vendor SDK (sign-in and its own pages; not served by any registry). It
// signs nobody in anywhere: call() answers 200 when the SDK was initialised and the map holds a
// non-empty "account" and "password", 401 when either is missing, 500 before init().
// gotoMainAct() opens the stand-in main page with the token.
package sdk.webview.fmc.com.fmcsdk.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Map;

public class FMSdk {
    public static final int STATUS_OK = 200;
    public static final int STATUS_UNAUTHORIZED = 401;
    public static final int STATUS_NOT_INITIALIZED = 500;

    private static Context context;
    private static boolean addWaterMark;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static void setIsAddWaterMark(Boolean isAddWaterMark) {
        addWaterMark = Boolean.TRUE.equals(isAddWaterMark);
    }

    public static boolean isAddWaterMark() {
        return addWaterMark;
    }

    public static void call(Map map, LoginFMCallBack callBack) {
        if (context == null) {
            callBack.loginStatus(STATUS_NOT_INITIALIZED);
        } else if (TextUtils.isEmpty(text(map.get("account"))) || TextUtils.isEmpty(text(map.get("password")))) {
            callBack.loginStatus(STATUS_UNAUTHORIZED);
        } else {
            callBack.loginStatus(STATUS_OK);
        }
    }

    public static void gotoMainAct(String token, GotoMainBack back) {
        if (context == null) {
            back.gotoMainStatus(STATUS_NOT_INITIALIZED);
        } else if (TextUtils.isEmpty(token)) {
            back.gotoMainStatus(STATUS_UNAUTHORIZED);
        } else {
            context.startActivity(new Intent(context, FMMainActivity.class)
                    .putExtra("token", token)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            back.gotoMainStatus(STATUS_OK);
        }
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }

    public interface LoginFMCallBack {
        void loginStatus(int status);
    }

    public interface GotoMainBack {
        void gotoMainStatus(int status);
    }
}
