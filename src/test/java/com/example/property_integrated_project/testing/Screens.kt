/*
 * Opens the three yuntong screens the way the Flutter side does and returns their Robolectric
 * controllers. Each helper fills in the backend URL, request header, first page and params from
 * FlutterHost, so tests state only what differs. accessToken and domain can be overridden to reach
 * an unreachable address or to present a refused token.
 */
package com.example.property_integrated_project.testing

import com.example.property_integrated_project.FlutterPluginJumpToAct
import com.example.property_integrated_project.yuntong.back.WYIscBackActivity
import com.example.property_integrated_project.yuntong.back.WYIscLiveActivity
import com.example.property_integrated_project.yuntong.live.YZIscLiveActivity
import flutterhost.FlutterHost
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** Opens a yuntong screen as Flutter does, through FlutterPluginJumpToAct. */
private fun <T : android.app.Activity> FlutterHost.openScreen(method: String, arguments: Map<String, Any?>): ActivityController<T> {
    // The !! fails the test when the call started no activity.
    invoke(FlutterPluginJumpToAct.CHANNEL_NAME, method, arguments)
    return open(nextStartedActivity()!!)
}

fun FlutterHost.openWYLive(index: Int = 0, accessToken: String = backend.accessToken(),
                           domain: String = backend.url()): ActivityController<WYIscLiveActivity> =
    openScreen("openWYIscLive", mapOf("requestDomain" to domain, "requestHeader" to requestHeader(accessToken),
        "dataDic" to firstPage(), "params" to params(), "currentSelectIndex" to index))

fun FlutterHost.openYZLive(index: Int = 0): ActivityController<YZIscLiveActivity> =
    openScreen("openYZIscLive", mapOf("requestDomain" to backend.url(), "requestHeader" to requestHeader(),
        "dataDic" to firstPage(), "currentSelectIndex" to index))

/**
 * record defaults to null, and that null is still put into the map under recordBean.
 */
fun FlutterHost.openWYBack(projectId: Int, userId: Int, record: Any? = null, accessToken: String = backend.accessToken(),
                           domain: String = backend.url()): ActivityController<WYIscBackActivity> =
    openScreen("openWYIscBack", mapOf("requestDomain" to domain, "requestHeader" to requestHeader(accessToken),
        "projectId" to projectId, "userId" to userId, "recordBean" to record))

/** utilcode's ToastUtils shows its text in a custom view. */
fun toasted(text: String): Boolean = ShadowToast.showedCustomToast(text, android.R.id.message)
