/*
 * Each engine this activity configures gets three plugins, which open their channels as they are
 * added. It also gets two platform view types that Dart code creates by name.
 */
package com.example.property_integrated_project

import android.content.Context
import com.example.property_integrated_project.yuntong.application.HikApplication
import com.example.property_integrated_project.yuntong.flutterview.property.factory.WyLiveViewFactory
import com.example.property_integrated_project.yuntong.flutterview.property.view.WyBackView
import com.obdafen.ezviz_camera_library.EzvizCameraLibraryPlugin
import com.zaldalio.ifmsdk.xs_ifm.XsIfmPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * Flutter 宿主页面：注册插件和原生视图，记下 Flutter 所在的任务，上报和设备树页面据此回到 Flutter。
 */
class MainActivity : FlutterActivity() {

    companion object {
        /**
         * These strings must equal the viewType that Dart passes when embedding the views.
         */
        const val WY_LIVE_VIEW = "WyLivePlatformView"
        const val WY_BACK_VIEW = "WyBackView"
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        flutterEngine.plugins.add(FlutterPluginJumpToAct())
        flutterEngine.plugins.add(XsIfmPlugin())
        flutterEngine.plugins.add(EzvizCameraLibraryPlugin())
        val registry = flutterEngine.platformViewsController.registry
        registry.registerViewFactory(WY_LIVE_VIEW, WyLiveViewFactory())
        registry.registerViewFactory(WY_BACK_VIEW, object : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
            override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
                // args and viewId are ignored, and the !! throws if the engine passes a null
                // context.
                return WyBackView(context!!)
            }
        })
        // This runs on every engine configuration, so the last configured host activity's task id
        // is the one kept.
        HikApplication.flutterTaskId = taskId
    }
}
