/*
 * Checks that starting the app under Robolectric runs HikApplication's startup. The application
 * Robolectric creates must be the one that HikApplication.instance() returns, and
 * HikVideoPlayerFactory must report itself initialised.
 */
package com.example.property_integrated_project

import org.robolectric.RuntimeEnvironment
import com.example.property_integrated_project.yuntong.application.HikApplication
import com.hikvision.open.hikvideoplayer.HikVideoPlayerFactory
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun applicationStartsAndInitialisesThePlayerLibrary() {
        val app = RuntimeEnvironment.getApplication() as HikApplication
        assertSame(app, HikApplication.instance())
        assertTrue(HikVideoPlayerFactory.isInitialized())
    }
}
