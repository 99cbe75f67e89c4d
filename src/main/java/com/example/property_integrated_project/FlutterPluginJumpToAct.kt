/*
 * onMethodCall turns a Flutter method name and argument map into an Intent built from shared
 * helpers, starts it from the application context, and answers success. The companion holds the
 * channels statically so other native code can message Flutter. They exist only between
 * onAttachedToEngine and onDetachedFromEngine, and each attach replaces them. backIntent also
 * writes the chosen device to SPUtils for later openings of the replay screen.
 */
package com.example.property_integrated_project

import android.content.Context
import android.content.Intent
import android.util.Log
import com.blankj.utilcode.util.SPUtils
import com.example.property_integrated_project.yuntong.back.WYIscBackActivity
import com.example.property_integrated_project.yuntong.back.WYIscLiveActivity
import com.example.property_integrated_project.yuntong.bean.IscBean
import com.example.property_integrated_project.yuntong.bean.ParamsBean
import com.example.property_integrated_project.yuntong.bean.RecordBean
import com.example.property_integrated_project.yuntong.bean.RequestHeaderBean
import com.example.property_integrated_project.yuntong.live.YZIscLiveActivity
import com.example.property_integrated_project.yuntong.utils.DataJsonUtils
import com.google.gson.Gson
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec

/**
 * Flutter 打开原生页面的插件。Flutter 传来的 map 与 WyLiveViewFactory 收到的一样：
 * requestDomain、requestHeader、dataDic、params、currentSelectIndex，回放另有 projectId、userId、recordBean。
 */
class FlutterPluginJumpToAct : FlutterPlugin, MethodChannel.MethodCallHandler {
    private val TAG = "FlutterPluginJumpToAct"
    private var mContext: Context? = null
    private val mGson = Gson()

    companion object {
        const val CHANNEL_NAME = "flutter_plugin_jump_to_act"
        const val BASE_CHANNEL_NAME = "flutter_plugin_jump_to_act_base"

        /** 原生调用 Flutter 的方法，如 openFlutterCloudEyeReplayTreePage */
        var channel: MethodChannel? = null

        /** 原生发给 Flutter 的消息，如 reload、reportException 和上报的 map */
        var baseChannel: BasicMessageChannel<Any>? = null
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        mContext = binding.applicationContext
        channel = MethodChannel(binding.binaryMessenger, CHANNEL_NAME)
        channel?.setMethodCallHandler(this)
        baseChannel = BasicMessageChannel(binding.binaryMessenger, BASE_CHANNEL_NAME, StandardMessageCodec.INSTANCE)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
        baseChannel = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.d(TAG, "onMethodCall: ${call.method}")
        val intent = when (call.method) {
            "openWYIscLive" -> liveIntent(call, WYIscLiveActivity::class.java)
                .putExtra("paramsBean", parse(call.argument("params"), ParamsBean::class.java))
            "openYZIscLive" -> liveIntent(call, YZIscLiveActivity::class.java)
            "openWYIscBack" -> backIntent(call)
            else -> {
                // Unknown methods answer notImplemented and return before any screen starts, so
                // Flutter gets exactly one reply per call.
                result.notImplemented()
                return
            }
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK here because mContext is the application
        // context, not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // When the plugin is detached mContext can be null, nothing starts, and Flutter still
        // receives success.
        mContext?.startActivity(intent)
        result.success(null)
    }

    private fun liveIntent(call: MethodCall, activity: Class<*>): Intent {
        // Every live screen gets requestDomain and requestHeaderBean from screenIntent plus the
        // camera list and index; a missing currentSelectIndex becomes 0.
        return screenIntent(call, activity)
            .putExtra("iscBean", parse(call.argument("dataDic"), IscBean::class.java))
            .putExtra("currentSelectIndex", call.argument<Int>("currentSelectIndex") ?: 0)
    }

    /**
     * 带设备打开回放时记下它，WYIscBackActivity 下次以同一 projectId、userId 打开时读回；
     * 已打开的回放页经 onNewIntent 收到 recordBean 换设备。
     */
    private fun backIntent(call: MethodCall): Intent {
        // Missing ids default to 0, and those defaults are also what gets saved to SPUtils when a
        // recordBean is present.
        val projectId = call.argument<Int>("projectId") ?: 0
        val userId = call.argument<Int>("userId") ?: 0
        val intent = screenIntent(call, WYIscBackActivity::class.java)
            .putExtra("projectId", projectId)
            .putExtra("userId", userId)
        val recordBean = parse(call.argument("recordBean"), RecordBean::class.java)
        // Without a recordBean nothing is saved and no recordBean extra is added, so the
        // previously saved device stays in SPUtils.
        if (recordBean != null) {
            SPUtils.getInstance().put("projectId", projectId)
            SPUtils.getInstance().put("userId", userId)
            // The record is stored as Gson JSON under beanString, next to the projectId and userId
            // it belongs to.
            SPUtils.getInstance().put("beanString", mGson.toJson(recordBean))
            intent.putExtra("recordBean", recordBean)
        }
        return intent
    }

    private fun screenIntent(call: MethodCall, activity: Class<*>): Intent {
        return Intent(mContext, activity)
            .putExtra("requestDomain", call.argument<String>("requestDomain"))
            .putExtra("requestHeaderBean", parse(call.argument("requestHeader"), RequestHeaderBean::class.java))
    }

    private fun <T> parse(data: Any?, type: Class<T>): T? {
        // Each argument passes through DataJsonUtils.initData before Gson maps it onto type.
        return mGson.fromJson(DataJsonUtils.initData(data), type)
    }
}
