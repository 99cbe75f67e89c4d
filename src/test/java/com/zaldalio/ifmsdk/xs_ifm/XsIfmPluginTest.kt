/*
 * Calls the xs_ifm channel through FlutterHost and checks each reply as the host writes it:
 * "success: value", "error: code message" or "notImplemented". It covers init, the watermark
 * switch reaching FMSdk, login, which answers true only with both account and password, and
 * opening FMMainActivity with the token. Null arguments are then refused with ARGUMENTS_NULL and
 * change nothing.
 */
package com.zaldalio.ifmsdk.xs_ifm

import flutterhost.FlutterHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sdk.webview.fmc.com.fmcsdk.manager.FMMainActivity
import sdk.webview.fmc.com.fmcsdk.manager.FMSdk

@RunWith(RobolectricTestRunner::class)
class XsIfmPluginTest {
    private val host = FlutterHost()

    @After
    fun tearDown() = host.close()

    @Test
    fun theFourCallsReachTheSdkAndEachIsAnswered() {
        assertEquals("success: null", host.invoke("xs_ifm", "ifm_init"))
        assertEquals("success: null", host.invoke("xs_ifm", "ifm_add_water_mark", mapOf("isAddWaterMark" to true)))
        assertTrue(FMSdk.isAddWaterMark())
        assertEquals("success: true", host.invoke("xs_ifm", "ifm_call", mapOf("account" to "wy01", "password" to "secret")))
        // A missing password gives success with false, not an error.
        assertEquals("success: false", host.invoke("xs_ifm", "ifm_call", mapOf("account" to "wy01")))

        assertEquals("success: true", host.invoke("xs_ifm", "ifm_main_page", mapOf("token" to "fm-token")))
        val page = host.nextStartedActivity()!!
        assertEquals(FMMainActivity::class.java.name, page.component!!.className)
        assertEquals("fm-token", page.getStringExtra("token"))

        for (method in listOf("ifm_add_water_mark", "ifm_call", "ifm_main_page")) {
            assertEquals("error: ARGUMENTS_NULL $method needs its arguments", host.invoke("xs_ifm", method, null))
        }
        // A method the plugin does not know is answered with notImplemented.
        assertEquals("notImplemented", host.invoke("xs_ifm", "ifm_logout"))
        // The refused calls started no page and left the watermark switched on.
        assertNull(host.nextStartedActivity())
        assertTrue(FMSdk.isAddWaterMark())
    }
}
