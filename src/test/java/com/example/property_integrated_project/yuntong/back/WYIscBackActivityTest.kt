/*
 * Robolectric tests of the WY playback screen, opened through the Flutter channel against
 * FlutterHost's backend. Helpers reach the screen's parts by id: the player view, the day strip,
 * the device name and the time bar. chosenDays finds the highlighted day by its text colour. Tests
 * wait with host.waitUntil or host.settle for background requests and playback. They then check
 * the backend's request log, toasts, SPUtils and the messages sent to Flutter. SPUtils is cleared
 * before each test, so a device stored by one test never reaches another.
 */
package com.example.property_integrated_project.yuntong.back

import android.content.ContextWrapper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SPUtils
import com.example.property_integrated_project.R
import com.example.property_integrated_project.testing.AlbumProvider
import com.example.property_integrated_project.testing.openWYBack
import com.example.property_integrated_project.testing.toasted
import com.example.property_integrated_project.yuntong.utils.CalendarUtil
import com.example.property_integrated_project.yuntong.widget.IscPlayVideoView
import com.example.property_integrated_project.yuntong.widget.TimeBarView
import flutterhost.FlutterHost
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WYIscBackActivityTest {
    private val host = FlutterHost()
    /**
     * records[0] is the device 大门口 with id 4487, and records[1] is 地下车库入口, whose id 4488 shows up
     * in later requests.
     */
    private val records = host.firstPage()["records"] as List<*>
    /**
     * Path of the playback query; only backend requests that start with it count as playback
     * requests.
     */
    private val playback = "/cent-security/camera/get-playback"

    @Before
    fun forgetStoredDevice() = SPUtils.getInstance().clear()

    @After
    fun tearDown() = host.close()

    private fun WYIscBackActivity.video() = findViewById<IscPlayVideoView>(R.id.isc_wy_back_frame_layout)
    private fun WYIscBackActivity.strip() = findViewById<RecyclerView>(R.id.isc_wy_back_recycler)
    private fun WYIscBackActivity.name() = findViewById<TextView>(R.id.isc_wy_back_text_name).text.toString()
    private fun WYIscBackActivity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Scrolls first because findViewHolderForAdapterPosition returns null for a day that is not
     * laid out. It then settles so that the layout, and the request the click starts, can run.
     */
    private fun WYIscBackActivity.tapDay(position: Int) {
        strip().scrollToPosition(position)
        host.settle(100)
        strip().findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        host.settle(100)
    }

    /** The texts of the days on screen that are shown chosen. */
    private fun WYIscBackActivity.chosenDays(): List<String> = (0 until strip().childCount).map { strip().getChildAt(it) }
        .map { it.findViewById<TextView>(R.id.isc_wy_text_date) }
        .filter { it.currentTextColor == ColorUtils.getColor(R.color.isc_blue_0074ff) }.map { it.text.toString() }

    /**
     * Today moved by whole days while keeping the current time of day, so day(-1) is yesterday at
     * this moment.
     */
    private fun day(offset: Int): Date = Calendar.getInstance().apply { add(Calendar.DATE, offset) }.time
    /**
     * Same yyyy-MM-dd form as the date inside the beginTime and endTime query parameters.
     */
    private fun dayText(date: Date) = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)
    /**
     * Throws if no playback request has been made yet.
     */
    private fun lastPlaybackRequest() = host.backend.requests().last { it.startsWith(playback) }

    /**
     * One quick gesture from the bar's centre: down, a move by dx, then up, 50 and 100
     * milliseconds apart. A negative dx drags left, which moves playback later in time.
     */
    private fun drag(bar: TimeBarView, dx: Float) {
        val time = SystemClock.uptimeMillis()
        val x = bar.width / 2f
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x + dx, 10f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x + dx, 10f, 0))
    }

    @Test
    fun playsTheChosenDeviceOnTheChosenDayAndSeeksInsideItsRecordings() {
        val activity = host.openWYBack(17, 5, records[0]).get()
        assertEquals("云瞳回放", activity.findViewById<TextView>(R.id.title_name_tv).text.toString())
        assertEquals("大门口", activity.name())
        // Seven days in the strip; tapping position 5 picks yesterday, so today, which starts out
        // chosen, sits at position 6.
        assertEquals(7, activity.strip().adapter!!.itemCount)
        assertEquals(listOf(CalendarUtil.date2String(Date())), activity.chosenDays())
        host.waitUntil { activity.video().playStatus }

        activity.tapDay(5)
        assertEquals(listOf(CalendarUtil.date2String(day(-1))), activity.chosenDays())
        val yesterday = dayText(day(-1))
        // The query covers the whole chosen day, milliseconds included, for device id 4487.
        assertTrue(lastPlaybackRequest(), lastPlaybackRequest().matches(
            Regex(".*beginTime=${yesterday}T00:00:00\\.\\d{3}.*endTime=${yesterday}T23:59:59\\.\\d{3}.*pointId=4487.*")))
        // Yesterday at 10:00:00 in the epoch milliseconds that OSDTime uses. day(-1) keeps the
        // current milliseconds, so the lower bound below is rounded down to the whole second.
        val tenOClock = CalendarUtil.yyyy_MM_dd_T_HH_mm_SSSZToLong(
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(day(-1).apply { hours = 10; minutes = 0; seconds = 0 }))
        // Playback of the chosen day starts at ten o'clock and must show within its first minute.
        host.waitUntil { activity.video().playStatus && activity.video().OSDTime in tenOClock / 1000 * 1000..tenOClock + 60_000 }

        // The bar follows the player, so a drag of a quarter of its two hours leads to 10:30.
        val bar = activity.findViewById<TimeBarView>(R.id.isc_wy_back_timebar)
        // Lets the bar reach the playing time first, so the drag starts from about 10:00.
        host.settle(500)
        drag(bar, -bar.width / 4f)
        host.waitUntil { activity.video().OSDTime >= tenOClock + 29 * 60_000 }
        host.settle(500)
        // Half the bar is one more hour, to about 11:30, where nothing plays, so the player must
        // stay before 10:40.
        drag(bar, -bar.width / 2f)
        host.waitUntil { toasted("所选时间暂无回放视频") }
        assertTrue(activity.video().OSDTime < tenOClock + 40 * 60_000)
    }

    @Test
    fun stopCutAndWarningControlThePlayingDevice() {
        // Installed before the screen opens so that the cut image is written into this provider.
        val album = AlbumProvider.install()
        val screen = host.openWYBack(17, 5, records[0])
        val activity = screen.get()
        host.waitUntil { activity.video().playStatus }
        activity.click(R.id.isc_wy_button_stop)
        assertTrue(toasted("暂停播放"))
        // This frozen OSDTime is what the pause checks below compare against.
        val paused = activity.video().OSDTime
        host.settle(300)
        assertEquals(paused, activity.video().OSDTime)
        // Leaving and coming back keeps the pause the user chose.
        screen.pause()
        host.settle(300)
        assertEquals(paused, activity.video().OSDTime)
        screen.resume()
        host.settle(300)
        assertEquals(paused, activity.video().OSDTime)
        activity.video().findViewById<View>(R.id.isc_right_control_button_stop).performClick()
        assertTrue(toasted("恢复播放"))

        activity.click(R.id.isc_wy_button_cut)
        // Cut saves exactly one picture, and it has content.
        assertTrue(album.files.single().length() > 0)

        activity.click(R.id.isc_wy_button_waring)
        // single() proves that stop, resume and cut sent nothing to Flutter and only the warning
        // did.
        assertEquals(mapOf("flag" to "reportException", "machineId" to 4487, "fullAddress" to "幸福里小区大门口",
            "organizationId" to 53, "route" to "WY_BACK"), host.received.single().message)

        // The view's own pause and resume stop the playback and play it again.
        activity.video().onPause()
        assertFalse(activity.video().playStatus)
        activity.video().onResume()
        host.waitUntil { activity.video().playStatus }
    }

    @Test
    fun theCalendarPicksAnotherDayAndRebuildsTheStripAroundIt() {
        val screen = host.openWYBack(17, 5, records[0])
        val activity = screen.get()
        // The title's right icon opens the date dialog.
        activity.click(R.id.title_right_iv)
        val dialog = ShadowDialog.getLatestDialog()
        val picked = day(-2)
        val calendar = Calendar.getInstance().apply { time = picked }
        // Walks the dialog's views one level at a time, each step listing the children of the
        // previous level, stops at an empty level, and takes the first DatePicker found.
        val picker = generateSequence(listOf<View>(dialog.window!!.decorView)) { views ->
            views.flatMap { v -> if (v is android.view.ViewGroup) (0 until v.childCount).map(v::getChildAt) else emptyList() }
                .takeIf { it.isNotEmpty() } }.flatten().filterIsInstance<DatePicker>().first()
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        host.settle()
        assertFalse(dialog.isShowing)
        // The strip is rebuilt around the picked day and is still seven days long, with the picked
        // day at position 4 and shown as chosen.
        assertEquals(7, activity.strip().adapter!!.itemCount)
        activity.strip().scrollToPosition(4)
        host.settle(100)
        assertEquals(listOf(CalendarUtil.date2String(picked)), activity.chosenDays())
        assertTrue(lastPlaybackRequest().contains("beginTime=${dayText(picked)}T00:00:00"))

        // The next screen's calendar is its own, not the closed screen's.
        screen.pause().stop().destroy()
        val next = host.openWYBack(17, 5).get()
        next.click(R.id.title_right_iv)
        // Follows the dialog's context down its ContextWrapper base contexts, and that chain must
        // reach the new activity.
        assertTrue(generateSequence(ShadowDialog.getLatestDialog().context) { (it as? ContextWrapper)?.baseContext }.any { it === next })
    }

    @Test
    fun theStoredDeviceComesBackForTheSameProjectAndUserOnly() {
        // Opening with a record stores it for project 17 and user 5, and the screen is then torn
        // down so that the next one opens afresh.
        host.openWYBack(17, 5, records[0]).pause().stop().destroy()
        // No record is given, so the screen must use the stored one.
        val again = host.openWYBack(17, 5).get()
        assertEquals("大门口", again.name())
        host.waitUntil { again.video().playStatus }

        // A different project does not match the stored entry, so this screen has no device.
        val other = host.openWYBack(18, 5).get()
        assertTrue(toasted("暂未选择设备"))
        assertEquals(View.VISIBLE, other.findViewById<View>(R.id.isc_wy_ac_no_choose).visibility)
        assertFalse(other.video().playStatus)
        other.click(R.id.isc_wy_button_waring)
        assertTrue(host.received.none { it.message is Map<*, *> })
    }

    @Test
    fun aDayWithoutRecordingsANetworkErrorAndARefusedTokenEachSaySo() {
        // records[1] has no recordings on the default day, so the empty hint shows while a device
        // still counts as chosen.
        val activity = host.openWYBack(17, 5, records[1]).get()
        assertTrue(toasted("该时间段无回放视频"))
        assertEquals("该时间段无回放视频", activity.findViewById<TextView>(R.id.result_hint_text).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.isc_wy_ac_no_choose).visibility)

        // Port 1 on loopback is expected to refuse connections, which the screen reports as a
        // network error.
        host.openWYBack(17, 5, records[0], domain = "http://127.0.0.1:1")
        assertTrue(toasted("网络连接出错"))

        // When the backend refuses the token, the screen closes itself and sends the plain
        // reportException message.
        val refused = host.openWYBack(17, 5, records[0], accessToken = "expired").get()
        host.waitUntil { refused.isFinishing }
        assertTrue(host.received.any { it.message == "reportException" })

        // A day whose request fails after one that played does not play the earlier one again.
        val playing = host.openWYBack(17, 5, records[0]).get()
        host.waitUntil { playing.video().playStatus }
        // With the backend stopped, the request for the next tapped day fails.
        host.backend.stop()
        playing.tapDay(5)
        host.waitUntil { playing.findViewById<View>(R.id.result_hint_text).visibility == View.VISIBLE }
    }

    @Test
    fun aNewRecordSwitchesTheDeviceOnTheSameDayAndRotationHidesTheControls() {
        val screen = host.openWYBack(17, 5, records[0])
        val activity = screen.get()
        activity.tapDay(5)
        host.waitUntil { activity.video().playStatus }
        // A second openWYIscBack call reaches the open screen through a new intent.
        host.invoke(com.example.property_integrated_project.FlutterPluginJumpToAct.CHANNEL_NAME, "openWYIscBack", mapOf(
            "requestDomain" to host.backend.url(), "requestHeader" to host.requestHeader(),
            "projectId" to 17, "userId" to 5, "recordBean" to records[1]))
        screen.newIntent(host.nextStartedActivity()!!)
        assertEquals("地下车库入口", activity.name())
        // The new device's id 4488 is queried, and the day chosen before, yesterday, is kept.
        host.waitUntil { lastPlaybackRequest().contains("pointId=4488") && activity.video().playStatus }
        assertTrue(lastPlaybackRequest().contains("beginTime=${dayText(day(-1))}T00:00:00"))

        // The qualifiers change first, and configurationChange then delivers the new configuration
        // to the running activity.
        RuntimeEnvironment.setQualifiers("+land")
        screen.configurationChange(activity.resources.configuration)
        for (id in listOf(R.id.title_bar, R.id.isc_wy_back_recycler, R.id.isc_wy_back_timebar, R.id.isc_wy_control_bottom)) {
            assertEquals(View.GONE, activity.findViewById<View>(id).visibility)
        }
        // Back in portrait, the time bar shows again.
        RuntimeEnvironment.setQualifiers("+port")
        screen.configurationChange(activity.resources.configuration)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.isc_wy_back_timebar).visibility)
    }
}
