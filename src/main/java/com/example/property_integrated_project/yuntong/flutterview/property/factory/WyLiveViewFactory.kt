/*
 * Creates the live-view platform view that Flutter asks for. The creation params arrive as a map
 * decoded by StandardMessageCodec. The header, data and params entries are turned into JSON
 * strings by DataJsonUtils.initData, logged, and passed with the domain and selected index into
 * WyLivePlatformView.
 */
package com.example.property_integrated_project.yuntong.flutterview.property.factory

import android.content.Context
import android.util.Log
import com.example.property_integrated_project.yuntong.flutterview.property.view.WyLivePlatformView
import com.example.property_integrated_project.yuntong.utils.DataJsonUtils
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class WyLiveViewFactory : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    val TAG: String = "AndroidViewFactory"
    override fun create(context: Context?, i: Int, arg: Any?): PlatformView {
        // A null arg leaves creationParams null, so every lookup below yields null; an arg that is
        // not a map throws ClassCastException here.
        val creationParams = arg as Map<String?, Any?>?

        // 获取 Flutter 传入的参数
        val requestHeaderJ = creationParams?.get("requestHeader")
        val dataDicJ = creationParams?.get("dataDic")
        val currentSelectIndex = creationParams?.get("currentSelectIndex") as Int?
        val requestDomain = creationParams?.get("requestDomain") as String?
        val otherParamsJ = creationParams?.get("params")

        Log.d(TAG, "currentSelectIndex: $currentSelectIndex")
        Log.d(TAG, "requestDomain: $requestDomain")
        Log.d(TAG, "requestHeader: ${DataJsonUtils.initData(requestHeaderJ)}")
        Log.d(TAG, "dataDic: ${DataJsonUtils.initData(dataDicJ)}")
        Log.d(TAG, "otherParams: ${DataJsonUtils.initData(otherParamsJ)}")

        // 创建并返回 WyLivePlatformView
        var view: PlatformView? = null

        if (context != null) {
            // Flutter must send both requestDomain and currentSelectIndex, because the !! on each
            // throws NullPointerException when its key is absent.
            view = WyLivePlatformView(context, requestHeader = DataJsonUtils.initData(requestHeaderJ), dataDic = DataJsonUtils.initData(dataDicJ), otherParams = DataJsonUtils.initData(otherParamsJ), requestDomain = requestDomain!!, currentSelectIndex = currentSelectIndex!!)
        }
        Log.d(TAG, "create: $view")
        // With a null context no view is built, and this !! throws instead of returning.
        return view!!
    }

}
