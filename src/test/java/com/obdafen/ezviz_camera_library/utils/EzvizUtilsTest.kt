/*
 * Checks two Ezviz library helpers: DoubleClickUtils, which refuses a second click on the same key
 * inside an interval but remembers only the five most recent keys, and ActivityUtils, which
 * finishes the activity registered most recently under a name.
 */
package com.obdafen.ezviz_camera_library.utils

import android.app.Activity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EzvizUtilsTest {

    @Test
    fun doubleClicksCountPerKeyInsideTheIntervalAndOnlyTheLastFiveKeysAreKept() {
        assertFalse(DoubleClickUtils.isFastDoubleClick("k1", 50))
        assertTrue(DoubleClickUtils.isFastDoubleClick("k1", 50))
        assertFalse(DoubleClickUtils.isFastDoubleClick("k2"))
        Thread.sleep(60)
        assertFalse(DoubleClickUtils.isFastDoubleClick("k1", 50))

        // Five new keys push k1 out of the five remembered, so k1 counts as a first click again
        // while k7, just used, is refused.
        for (key in listOf("k3", "k4", "k5", "k6", "k7")) {
            DoubleClickUtils.isFastDoubleClick(key)
        }
        assertFalse(DoubleClickUtils.isFastDoubleClick("k1"))
        assertTrue(DoubleClickUtils.isFastDoubleClick("k7"))
    }

    @Test
    fun activityUtilsFinishesTheLatestActivityStoredUnderTheName() {
        val first = Robolectric.buildActivity(Activity::class.java).setup().get()
        val second = Robolectric.buildActivity(Activity::class.java).setup().get()
        val other = Robolectric.buildActivity(Activity::class.java).setup().get()
        ActivityUtils.addDestoryActivity(first, "EZRealPlay")
        ActivityUtils.addDestoryActivity(second, "EZRealPlay")
        ActivityUtils.addDestoryActivity(other, "Message")
        // Only the latest activity under the name finishes; the earlier one and the one under
        // another name stay.
        ActivityUtils.destoryActivity("EZRealPlay")
        assertTrue(second.isFinishing)
        assertFalse(first.isFinishing || other.isFinishing)
    }
}
