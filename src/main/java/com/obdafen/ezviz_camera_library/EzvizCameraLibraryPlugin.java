/*
 * Flutter's openRealPlay call becomes an EZRealPlayActivity launch that carries the camera and
 * account arguments as extras. In the other direction, onAttachedToEngine gives the FlutterUtils
 * singleton a listener that forwards settingClick and distributionNetworkSuccess to Dart on this
 * channel. onDetachedFromEngine removes that listener again.
 */
package com.obdafen.ezviz_camera_library;

import android.content.Context;
import android.content.Intent;

import com.obdafen.ezviz_camera_library.utils.FlutterUtils;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 萤石摄像头插件：Flutter 以 openRealPlay 打开实时监控页，页面的设置和配网事件回到 Flutter。
 */
public class EzvizCameraLibraryPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public static final String CHANNEL_NAME = "ezviz_camera_library";
    private MethodChannel channel;
    private Context mContext;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        mContext = binding.getApplicationContext();
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL_NAME);
        channel.setMethodCallHandler(this);
        FlutterUtils.getFlutterUtils().setEventListener(new FlutterUtils.FlutterEvent() {
            @Override
            public void settingClick() {
                // The listener reads the channel field when an event fires, so it uses this
                // plugin's current channel, and no reply is awaited.
                channel.invokeMethod("settingClick", null);
            }

            @Override
            public void distributionNetworkSuccess(String title, String content, String mloginToken) {
                // The three strings travel as one map, and null values are kept as map entries.
                Map<String, String> map = new HashMap<>();
                map.put("title", title);
                map.put("content", content);
                map.put("mloginToken", mloginToken);
                channel.invokeMethod("distributionNetworkSuccess", map);
            }
        });
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (!"openRealPlay".equals(call.method)) {
            result.notImplemented();
            return;
        }
        // A missing cameraNo becomes 1; the String casts below throw ClassCastException if Dart
        // sends another type.
        Integer cameraNo = call.argument("cameraNo");
        // NEW_TASK is required because mContext is the application context, not an Activity.
        Intent intent = new Intent(mContext, EZRealPlayActivity.class)
                .putExtra(EZRealPlayActivity.PAGE_TYPE, (String) call.argument("callMode"))
                .putExtra("deviceSerial", (String) call.argument("deviceSerial"))
                .putExtra("cameraNo", cameraNo == null ? 1 : cameraNo)
                .putExtra("verificationCode", (String) call.argument("verificationCode"))
                .putExtra("appKey", (String) call.argument("appKey"))
                .putExtra("token", (String) call.argument("token"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        result.success(null);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        // Clearing the listener stops FlutterUtils events from being sent on this channel after
        // detach.
        FlutterUtils.getFlutterUtils().setEventListener(null);
    }
}
