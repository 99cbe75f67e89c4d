/*
 * Bridges a Flutter method channel named "xs_ifm" to the FMSdk native calls. Attaching to the
 * engine registers this object as the channel's handler and keeps the application context that
 * ifm_init hands to the SDK. onMethodCall dispatches on the method name and answers with an
 * ARGUMENTS_NULL error when a call that needs arguments arrives without them. For ifm_call and
 * ifm_main_page the reply is deferred until the SDK's callback reports a status.
 */
package com.zaldalio.ifmsdk.xs_ifm;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import sdk.webview.fmc.com.fmcsdk.manager.FMSdk;

public class XsIfmPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private MethodChannel channel;
    private Context mContext;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "xs_ifm");
        channel.setMethodCallHandler(this);
        mContext = flutterPluginBinding.getApplicationContext();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("ifm_init")) {
            FMSdk.init(mContext);
            result.success(null);
        } else if (call.method.equals("ifm_add_water_mark")) {
            if (call.arguments == null) {
                result.error("ARGUMENTS_NULL", call.method + " needs its arguments", null);
                return;
            }
            // Arguments must be a map holding a Boolean under "isAddWaterMark".
            FMSdk.setIsAddWaterMark((Boolean) ((Map) call.arguments).get("isAddWaterMark"));
            result.success(null);
        } else if (call.method.equals("ifm_call")) {
            if (call.arguments == null) {
                result.error("ARGUMENTS_NULL", call.method + " needs its arguments", null);
                return;
            }
            // The whole argument map goes to the SDK as is, and the Dart future completes only
            // when loginStatus fires; for example, status 401 replies false.
            FMSdk.call(((Map) call.arguments), new FMSdk.LoginFMCallBack() {
                @Override
                public void loginStatus(int status) {
                    // A status of 200 means the login succeeded
                    result.success(status == 200);
                }
            });
        } else if (call.method.equals("ifm_main_page")) {
            if (call.arguments == null) {
                result.error("ARGUMENTS_NULL", call.method + " needs its arguments", null);
                return;
            }
            // Arguments must be a map with a String under "token". As with ifm_call, the reply
            // comes from the SDK callback: true when the main page opened (status 200).
            FMSdk.gotoMainAct(((String) ((Map) call.arguments).get("token")), new FMSdk.GotoMainBack() {
                @Override
                public void gotoMainStatus(int status) {
                    result.success(status == 200);
                }
            });
        } else {
            // Any other method name makes the Dart call fail with a MissingPluginException.
            result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Clearing the handler keeps calls from reaching this instance after the engine detaches.
        channel.setMethodCallHandler(null);
    }
}
