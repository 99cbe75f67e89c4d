/*
 * Drives TimeBarView with synthetic touches on a 1200 px wide bar to check how a horizontal drag
 * maps to time and which callbacks report it. onBarMoving is expected on every move and
 * onTimePickedCallback once on release. A setCurrentTime during the drag must not disturb the
 * dragged time, and after release the bar takes the time set from outside again.
 */
package com.example.property_integrated_project.yuntong.widget

import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TimeBarViewTest {

    @Test
    fun aDragMovesTheTimeByItsShareOfTheBarAndIsReportedWhenReleased() {
        val bar = TimeBarView(RuntimeEnvironment.getApplication())
        bar.layout(0, 0, 1200, 100)
        val start = 1_800_000_000_000L
        bar.setCurrentTime(start)
        val moving = ArrayList<Long>()
        val picked = ArrayList<Long>()
        bar.setTimeBarCallback(object : TimeBarView.TimePickedCallBack {
            override fun onMoveTimeCallback(currentTime: Long) {}
            override fun onBarMoving(currentTime: Long) {
                moving.add(currentTime)
            }
            override fun onTimePickedCallback(currentTime: Long) {
                picked.add(currentTime)
            }
            override fun onMinScale() {}
            override fun onMaxScale() {}
        })
        fun touch(action: Int, x: Float) = bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 50f, 0))

        // 1200 px show two hours: 300 px to the right is half an hour earlier.
        touch(MotionEvent.ACTION_DOWN, 600f)
        // +300 px from the down point is -1,800,000 ms, giving start - 1,800,000.
        touch(MotionEvent.ACTION_MOVE, 900f)
        // Ignored while the finger is down: the next move back to 600 px reports exactly start.
        bar.setCurrentTime(start + 5_000)
        touch(MotionEvent.ACTION_MOVE, 600f)
        // 300 px left of the down point gives start + 1,800,000, which the release then reports as
        // picked.
        touch(MotionEvent.ACTION_MOVE, 300f)
        touch(MotionEvent.ACTION_UP, 300f)
        assertEquals(listOf(start - 1_800_000, start, start + 1_800_000), moving)
        assertEquals(listOf(start + 1_800_000), picked)

        // Once released, the bar follows the player again.
        bar.setCurrentTime(start)
        // A tap without movement reports the time last set, start, not the earlier drag result.
        touch(MotionEvent.ACTION_DOWN, 0f)
        touch(MotionEvent.ACTION_UP, 0f)
        assertEquals(start, picked.last())
    }
}
