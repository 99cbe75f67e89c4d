/*
 * Tests the YZ live camera screen. It plays one camera from the list, switches on a tap, and on
 * back returns the playing camera's snapshot path to its caller. The helpers scroll before reading
 * or tapping a row, since RecyclerView keeps view holders only for bound positions, and
 * settle(100) gives the layout pass time. The play mark (isc_list_text_play) shows which row is
 * playing, and lastStream reads the newest stream request.
 */
package com.example.property_integrated_project.yuntong.live

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.property_integrated_project.R
import com.example.property_integrated_project.testing.AlbumProvider
import com.example.property_integrated_project.testing.openYZLive
import com.example.property_integrated_project.testing.toasted
import com.example.property_integrated_project.yuntong.utils.MyUtils
import com.example.property_integrated_project.yuntong.widget.IscPlayVideoView
import flutterhost.FlutterHost
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class YZIscLiveActivityTest {
    private val host = FlutterHost()
    private val stream = "/cent-security/camera/get-stream"

    @After
    fun tearDown() = host.close()

    private fun YZIscLiveActivity.video() = findViewById<IscPlayVideoView>(R.id.isc_ac_frame_layout)
    private fun YZIscLiveActivity.list() = findViewById<RecyclerView>(R.id.isc_ac_recycle)
    /**
     * Returns the visibility of the play mark, so VISIBLE means that row is the one playing.
     */
    private fun YZIscLiveActivity.playMark(position: Int): Int {
        list().scrollToPosition(position)
        host.settle(100)
        return list().findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.isc_list_text_play).visibility
    }
    private fun YZIscLiveActivity.tapRow(position: Int) {
        list().scrollToPosition(position)
        host.settle(100)
        list().findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }
    private fun lastStream() = host.backend.requests().last { it.startsWith(stream) }

    @Test
    fun playsTheChosenCameraSwitchesOnATapAndReturnsTheSnapshotPath() {
        // Index 2 starts on row 2, so that row carries the play mark.
        val screen = host.openYZLive(index = 2)
        val activity = screen.get()
        host.waitUntil { activity.video().playStatus }
        assertEquals("共10个监控点", activity.findViewById<TextView>(R.id.isc_control_layout_text).text.toString())
        assertEquals(View.VISIBLE, activity.playMark(2))

        // Switching to row 4 (pointId 4491) moves the mark from row 2 to row 4 once the stream
        // plays.
        activity.tapRow(4)
        host.waitUntil { lastStream().contains("pointId=4491") && activity.video().playStatus }
        host.settle(100)
        assertEquals(View.VISIBLE, activity.playMark(4))
        assertEquals(View.GONE, activity.playMark(2))

        // A switch whose request fails leaves the playing camera chosen.
        host.backend.stop()
        // With the backend stopped, the tap on row 5 fails, and the mark stays on row 4.
        activity.tapRow(5)
        host.waitUntil { toasted("URI不能为空") }
        assertEquals(View.VISIBLE, activity.playMark(4))
        assertEquals(View.GONE, activity.playMark(5))

        // Back sets RESULT_OK with a "path" extra equal to saveImage2LocalPath for the playing
        // camera's id, 4491, and that file must be non-empty.
        activity.onBackPressed()
        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(MyUtils.saveImage2LocalPath(activity, "4491"), result.getStringExtra("path"))
        assertTrue(File(result.getStringExtra("path")!!).length() > 0)
    }

    @Test
    fun anOfflineCameraIsRefused() {
        val activity = host.openYZLive().get()
        host.waitUntil { activity.video().playStatus }
        val asked = host.backend.requests().size
        // Row 6 is offline. It is refused with a toast, no request is sent, and row 0 keeps its
        // mark.
        activity.tapRow(6)
        assertTrue(toasted("设备不在线"))
        host.settle()
        assertEquals(asked, host.backend.requests().size)
        assertEquals(View.VISIBLE, activity.playMark(0))
    }

    @Test
    fun clarityTalkRecordAndSnapshot() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val album = AlbumProvider.install()
        val activity = host.openYZLive().get()
        host.waitUntil { activity.video().playStatus }
        // Choosing SD restarts row 0's pointId 4487 on streamType=1.
        activity.video().findViewById<View>(R.id.isc_right_control_text_clarity).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            .findViewById<View>(R.id.isc_definition_sd).performClick()
        host.waitUntil { lastStream() == "$stream?{pointId=4487, protocol=rtsp, streamType=1}" && activity.video().playStatus }
        // Picking closed the popup, and the strip hides again by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100))
        // Moving the main looper on 3.1 s runs the strip's pending hide, so this span must stay
        // longer than the strip's delay.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.isc_ac_right_control_layout).visibility)

        val snap = activity.findViewById<View>(R.id.isc_ac_button_snap)
        val talk = activity.findViewById<CheckBox>(R.id.isc_ac_button_intercom)
        val record = activity.findViewById<CheckBox>(R.id.isc_ac_button_get_video)
        // Talk opens after its request returns, and while it is open snapshot and record are
        // locked.
        talk.isChecked = true
        host.waitUntil { activity.findViewById<View>(R.id.isc_video_voice_layout).visibility == View.VISIBLE }
        assertFalse(snap.isClickable || record.isClickable)
        // A row tap during talk is ignored, so no stream request for pointId 4488 goes out.
        activity.tapRow(1)
        host.settle()
        assertTrue(host.backend.requests().none { it.contains("pointId=4488") })
        talk.isChecked = false
        assertTrue(snap.isClickable && record.isClickable)
        // A talk that fails leaves the video playing as before.
        activity.video().startVoiceTalk("http://127.0.0.1/talk")
        // A talk at an unreachable URL ends in this error toast, and the video keeps playing.
        host.waitUntil { toasted("开启对讲失败，错误码：102") }
        assertTrue(activity.video().playStatus)

        // Recording locks snapshot and talk. After unchecking, the video and then a snapshot are
        // saved, giving two non-empty album files.
        record.isChecked = true
        assertFalse(snap.isClickable || talk.isClickable)
        record.isChecked = false
        assertTrue(toasted("录像已保存到「我的相册」"))
        snap.performClick()
        assertTrue(toasted("抓拍图片已保存到「我的相册」"))
        assertEquals(2, album.files.count { it.length() > 0 })
    }

    @Test
    fun rotationSwitchesTheLayoutAndHidesTheList() {
        val screen = host.openYZLive()
        val activity = screen.get()
        // Landscape hides the list and shows the right snapshot button and the bottom control
        // layout; portrait shows the list again and hides that button.
        RuntimeEnvironment.setQualifiers("+land")
        screen.configurationChange(activity.resources.configuration)
        assertEquals(View.GONE, activity.list().visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.isc_right_control_button_snap).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.isc_bottom_control_layout).visibility)
        RuntimeEnvironment.setQualifiers("+port")
        screen.configurationChange(activity.resources.configuration)
        assertEquals(View.VISIBLE, activity.list().visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.isc_right_control_button_snap).visibility)
    }
}
