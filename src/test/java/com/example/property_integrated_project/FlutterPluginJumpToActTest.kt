/*
 * Drives FlutterPluginJumpToAct the way Flutter does, through FlutterHost.invoke on the plugin's
 * channel, and checks traffic in both directions. Each call must start one activity whose extras
 * carry the decoded arguments. The back screen must store a chosen record in SPUtils and take a
 * new one through a new intent. Native actions must send messages that show up in host.received.
 * Every test gets its own host, which is closed afterwards.
 */
package com.example.property_integrated_project

import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.example.property_integrated_project.yuntong.back.WYIscBackActivity
import com.example.property_integrated_project.yuntong.back.WYIscLiveActivity
import com.example.property_integrated_project.yuntong.bean.IscBean
import com.example.property_integrated_project.yuntong.bean.ParamsBean
import com.example.property_integrated_project.yuntong.bean.RecordBean
import com.example.property_integrated_project.yuntong.bean.RequestHeaderBean
import com.example.property_integrated_project.yuntong.live.YZIscLiveActivity
import com.google.gson.Gson
import flutterhost.FlutterHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FlutterPluginJumpToActTest {
    private val host = FlutterHost()
    private val channel = FlutterPluginJumpToAct.CHANNEL_NAME

    @After
    fun tearDown() = host.close()

    /**
     * Every screen call needs the backend domain and the request header; extra pairs are appended,
     * and a key given twice keeps the later value.
     */
    private fun screenArguments(vararg more: Pair<String, Any?>): Map<String, Any?> =
        mapOf("requestDomain" to host.backend.url(), "requestHeader" to host.requestHeader()) + more

    @Test
    fun eachFlutterCallOpensItsScreenWithTheExtrasItReads() {
        val page = host.firstPage()
        // Only the first call's reply is checked; the other calls are judged by the activity they
        // start.
        assertEquals("success: null", host.invoke(channel, "openWYIscLive",
            screenArguments("dataDic" to page, "params" to host.params(), "currentSelectIndex" to 2)))
        var intent = host.nextStartedActivity()!!
        assertEquals(WYIscLiveActivity::class.java.name, intent.component!!.className)
        assertEquals(host.backend.url(), intent.getStringExtra("requestDomain"))
        // The request header arrives as one serializable RequestHeaderBean and not as separate
        // extras.
        val header = intent.getSerializableExtra("requestHeaderBean") as RequestHeaderBean
        assertEquals(host.backend.accessToken(), header.accessToken)
        assertEquals("1", header.IndustryId)
        // The first page holds ten records and the params carry projectId 17, and both reach the
        // screen as whole beans.
        assertEquals(10, (intent.getSerializableExtra("iscBean") as IscBean).records.size)
        assertEquals(17, (intent.getSerializableExtra("paramsBean") as ParamsBean).projectId)
        assertEquals(2, intent.getIntExtra("currentSelectIndex", -1))

        host.invoke(channel, "openYZIscLive", screenArguments("dataDic" to page, "currentSelectIndex" to 0))
        intent = host.nextStartedActivity()!!
        assertEquals(YZIscLiveActivity::class.java.name, intent.component!!.className)
        // The YZ live screen gets no params, but it still receives the full page, whose first
        // record is named 大门口.
        assertEquals("大门口", (intent.getSerializableExtra("iscBean") as IscBean).records[0].name)

        host.invoke(channel, "openWYIscBack", screenArguments("projectId" to 17, "userId" to 5))
        intent = host.nextStartedActivity()!!
        assertEquals(WYIscBackActivity::class.java.name, intent.component!!.className)
        assertEquals(17, intent.getIntExtra("projectId", 0))
        assertEquals(5, intent.getIntExtra("userId", 0))
        // Without a recordBean argument the intent has no such extra at all, not even an empty
        // one.
        assertFalse(intent.hasExtra("recordBean"))
    }

    @Test
    fun aChosenPlaybackRecordIsStoredAndSwitchesTheOpenScreen() {
        // Cleared first so that the projectId and userId checked below can only come from this
        // call.
        SPUtils.getInstance().clear()
        val records = host.firstPage()["records"] as List<*>
        host.invoke(channel, "openWYIscBack", screenArguments("projectId" to 17, "userId" to 5, "recordBean" to records[0]))
        val first = host.nextStartedActivity()!!
        // The first record has id 4487, and its project and user ids are stored along with it.
        assertEquals(4487, (first.getSerializableExtra("recordBean") as RecordBean).id)
        assertEquals(17, SPUtils.getInstance().getInt("projectId"))
        assertEquals(5, SPUtils.getInstance().getInt("userId"))
        val screen = host.open<WYIscBackActivity>(first)
        val name = screen.get().findViewById<TextView>(R.id.isc_wy_back_text_name)
        assertEquals("大门口", name.text.toString())

        host.invoke(channel, "openWYIscBack", screenArguments("projectId" to 17, "userId" to 5, "recordBean" to records[1]))
        // The second call reaches the already open screen as a new intent. It must rename the
        // device and also replace the JSON stored under beanString.
        screen.newIntent(host.nextStartedActivity()!!)
        assertEquals("地下车库入口", name.text.toString())
        assertEquals("地下车库入口", Gson().fromJson(SPUtils.getInstance().getString("beanString"), RecordBean::class.java).name)
    }

    @Test
    fun nativeMessagesAndCallsReachTheDartSide() {
        host.invoke(channel, "openWYIscLive",
            screenArguments("dataDic" to host.firstPage(), "params" to host.params(), "currentSelectIndex" to 0))
        val live = host.open<WYIscLiveActivity>(host.nextStartedActivity()!!)
        // The live screen's warning button sends a map that names the action, the device id and
        // the WY_LIVE route.
        live.get().findViewById<View>(R.id.isc_ac_button_waring_report).performClick()
        val report = host.received.single().message as Map<*, *>
        assertEquals("reportException", report["flag"])
        assertEquals(4487, report["machineId"])
        assertEquals("WY_LIVE", report["route"])
        // Tearing the live screen down sends the plain string reload as its last message.
        live.pause().stop().destroy()
        assertEquals("reload", host.received.last().message)

        // Project 99 and user 99 occur nowhere else in these tests, so the screen opens without a
        // stored device, and tapping its name calls back into Dart.
        host.invoke(channel, "openWYIscBack", screenArguments("projectId" to 99, "userId" to 99))
        val back = host.open<WYIscBackActivity>(host.nextStartedActivity()!!)
        back.get().findViewById<View>(R.id.isc_wy_back_text_name).performClick()
        assertEquals(FlutterHost.Received(channel, "openFlutterCloudEyeReplayTreePage", "tree"), host.received.last())
    }

    @Test
    fun anUnknownMethodIsNotImplemented() {
        assertEquals("notImplemented", host.invoke(channel, "openSomethingElse"))
        assertNull(host.nextStartedActivity())
    }
}
