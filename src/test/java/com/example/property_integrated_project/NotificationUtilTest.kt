/*
 * Checks NotificationUtil.isNotifyEnabled against the importance that Robolectric's shadow
 * NotificationManager reports. The default importance counts as enabled, and IMPORTANCE_NONE,
 * which is what notifications blocked by the user report, counts as disabled. Both cases run on
 * the same manager, so the second setting replaces the first.
 */
package com.example.property_integrated_project

import android.app.NotificationManager
import android.content.Context
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationUtilTest {

    @Test
    fun notificationsCountAsEnabledUnlessTheUserBlockedThem() {
        val app = RuntimeEnvironment.getApplication()
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        shadowOf(manager).setImportance(NotificationManager.IMPORTANCE_DEFAULT)
        assertTrue(NotificationUtil.isNotifyEnabled(app))
        shadowOf(manager).setImportance(NotificationManager.IMPORTANCE_NONE)
        assertFalse(NotificationUtil.isNotifyEnabled(app))
    }
}
