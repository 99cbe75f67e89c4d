/*
 * Gives one shared instance that holds a listener for settings clicks and network-configuration
 * success, and passes app key and access token on to EZOpenSDK.
 */
package com.obdafen.ezviz_camera_library.utils;

import android.app.Application;

import com.videogo.openapi.EZOpenSDK;

public class FlutterUtils {
    private static FlutterUtils flutterUtils;
    private  FlutterEvent event;
    public static FlutterUtils getFlutterUtils(){
        if (flutterUtils == null) {
            synchronized (FlutterEvent.class) {
                // This second check stops a thread that waited on the lock from replacing an
                // instance another thread just created.
                if (flutterUtils == null) {
                    flutterUtils = new FlutterUtils();
                }
            }
        }
        return flutterUtils;
    }
    public void setEventListener(FlutterEvent event){
        // One listener is held; a later call replaces the earlier one, and getEventListener
        // returns null until one is set.
        this.event = event;
    }

    public FlutterEvent getEventListener() {
        return event;
    }

    public interface FlutterEvent{
        void settingClick();
        void distributionNetworkSuccess(String title,String content,String mloginToken);
    }
    /**
     * 海康设备sdk初始化，在Application中初始化
     * @param mApplication 上下文
     * @param appKey 海康appkey
     */
    public void initEzLib(Application mApplication, String appKey){
        EZOpenSDK.initLib(mApplication, appKey);
    }

    /**
     * 设置认证token，海康设备使用
     * @param aToken 海康设备认证token
     */
    public void setAToken(String aToken){
        EZOpenSDK.getInstance().setAccessToken(aToken);
    }


}
