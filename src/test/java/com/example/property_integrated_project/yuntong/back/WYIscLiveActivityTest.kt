/*
 * Drives the WY live camera screen under Robolectric against FlutterHost's fake backend. It checks
 * which camera plays, what the stream and list requests carry, and what messages reach the Flutter
 * side. Each test opens the screen through openWYLive and waits for IscPlayVideoView.playStatus
 * before it touches any control. Requests are read back from host.backend as "path?{params}"
 * strings. JUnit makes a new instance for each test and tearDown closes its FlutterHost, so no
 * backend or received-message state carries from one test to the next.
 */
package com.example.property_integrated_project.yuntong.back

import android.Manifest
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.provider.MediaStore
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.example.property_integrated_project.R
import com.example.property_integrated_project.testing.AlbumProvider
import com.example.property_integrated_project.testing.Relay
import com.example.property_integrated_project.testing.openWYLive
import com.example.property_integrated_project.testing.toasted
import com.example.property_integrated_project.yuntong.utils.MyUtils
import com.example.property_integrated_project.yuntong.widget.IscPlayVideoView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import flutterhost.FlutterHost
import java.io.File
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
class WYIscLiveActivityTest {
    private val host = FlutterHost()
    /**
     * Requests are matched by prefix, so these must stay the exact paths the screen calls, with
     * the parameters following after '?'.
     */
    private val stream = "/cent-security/camera/get-stream"
    private val list = "/cent-security/point/get-pointpage-camera"

    @After
    fun tearDown() = host.close()

    private fun WYIscLiveActivity.video() = findViewById<IscPlayVideoView>(R.id.isc_ac_frame_layout)
    private fun WYIscLiveActivity.list() = findViewById<RecyclerView>(R.id.isc_ac_recycle)
    private fun WYIscLiveActivity.adapter() = list().adapter as IscWyPlayAdapter2
    private fun WYIscLiveActivity.count() = findViewById<TextView>(R.id.isc_control_layout_text).text.toString()
    /**
     * Only bound rows have a view holder, so the !! fails the test for a row that is out of view;
     * callers here tap only rows that are laid out on screen.
     */
    private fun WYIscLiveActivity.tapRow(position: Int) =
        list().findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    /**
     * Takes the newest request with the prefix, so assertions see the latest call; Kotlin's last
     * throws if no such request has been made yet.
     */
    private fun lastRequest(path: String) = host.backend.requests().last { it.startsWith(path) }
    /**
     * Opens the clarity popup from the player's control, then taps the wanted entry in the popup
     * window Robolectric recorded last, so that popup must be the most recent one shown.
     */
    private fun chooseClarity(activity: WYIscLiveActivity, id: Int) {
        activity.video().findViewById<View>(R.id.isc_right_control_text_clarity).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(id).performClick()
    }

    @Test
    fun playsTheChosenCameraThenTheTappedOneAndReportsIt() {
        // In the fake data, row i plays pointId 4487 + i: index 1 asks for pointId 4488 on the
        // main stream (streamType=0), and the first page holds ten cameras for the count label.
        val screen = host.openWYLive(index = 1)
        val activity = screen.get()
        host.waitUntil { activity.video().playStatus }
        assertEquals("共10个监控点", activity.count())
        assertTrue(activity.adapter().data[1].isCheck)
        assertEquals("$stream?{pointId=4488, protocol=rtsp, streamType=0}", lastRequest(stream))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.isc_ac_progress_bar).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.result_hint_text).visibility)

        // The check moves from row 1 to row 3 only once the new stream plays, hence the combined
        // wait.
        activity.tapRow(3)
        host.waitUntil { activity.adapter().data[3].isCheck && activity.video().playStatus }
        assertFalse(activity.adapter().data[1].isCheck)
        // The report sends one map holding the current camera's id (4490 for row 3), its address,
        // its organization and the route name.
        activity.findViewById<View>(R.id.isc_ac_button_waring_report).performClick()
        val report = host.received.single().message as Map<*, *>
        assertEquals(mapOf("flag" to "reportException", "machineId" to 4490, "fullAddress" to "幸福里小区一号楼大堂",
            "organizationId" to 53, "route" to "WY_LIVE"), report)
        // Reporting also saves a snapshot under a path built from the camera id, so the file for
        // 4490 must be non-empty.
        assertTrue(File(MyUtils.saveImage2LocalPath(activity, "4490")).length() > 0)

        // Taking the screen through pause, stop and destroy sends "reload" as the last message.
        screen.pause().stop().destroy()
        assertEquals("reload", host.received.last().message)
    }

    @Test
    fun theClarityMenuAsksForTheSubOrMainStream() {
        val activity = host.openWYLive(index = 2).get()
        host.waitUntil { activity.video().playStatus }
        chooseClarity(activity, R.id.isc_definition_sd)
        // SD asks for the sub stream (streamType=1) of the same point, which is 4489 at index 2,
        // and playback must restart on it; HD then goes back to streamType=0.
        host.waitUntil { lastRequest(stream) == "$stream?{pointId=4489, protocol=rtsp, streamType=1}" && activity.video().playStatus }
        chooseClarity(activity, R.id.isc_definition_hd)
        host.waitUntil { lastRequest(stream) == "$stream?{pointId=4489, protocol=rtsp, streamType=0}" }
    }

    @Test
    fun snapshotRecordAndTalkLockTheOtherControlsWhileOn() {
        // Talk needs RECORD_AUDIO, and granting it up front skips the permission screen that
        // talkingFirstAsksForTheMicrophone expects.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // AlbumProvider records what is written to the album, so the saved files can be checked
        // for size and MIME type.
        val album = AlbumProvider.install()
        val activity = host.openWYLive().get()
        host.waitUntil { activity.video().playStatus }
        val snap = activity.findViewById<View>(R.id.isc_ac_button_snap)
        val record = activity.findViewById<CheckBox>(R.id.isc_ac_button_get_video)
        val talk = activity.findViewById<CheckBox>(R.id.isc_ac_button_intercom)

        snap.performClick()
        assertTrue(toasted("抓拍图片已保存到「我的相册」"))
        assertTrue(album.files.single().length() > 0)

        // Setting isChecked fires the checkbox listener as a tap would; while recording, snapshot
        // and talk are not clickable.
        record.isChecked = true
        assertTrue(toasted("开始录像"))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.isc_video_record_layout).visibility)
        assertFalse(snap.isClickable || talk.isClickable)
        record.isChecked = false
        assertTrue(toasted("录像已保存到「我的相册」"))
        assertEquals("video/mp4", album.saved.last().getAsString(MediaStore.Video.Media.MIME_TYPE))
        assertTrue(album.files.last().length() > 0)
        assertTrue(snap.isClickable && talk.isClickable)

        // With no index the screen starts on row 0, pointId 4487. Talk opens only after get-talk
        // answers, hence the wait before checking the locks.
        talk.isChecked = true
        host.waitUntil { activity.findViewById<View>(R.id.isc_video_voice_layout).visibility == View.VISIBLE }
        assertEquals("/cent-security/camera/get-talk?{pointId=4487}", lastRequest("/cent-security/camera/get-talk"))
        assertFalse(snap.isClickable || record.isClickable)
        talk.isChecked = false
        assertEquals(View.GONE, activity.findViewById<View>(R.id.isc_video_voice_layout).visibility)
        assertTrue(snap.isClickable && record.isClickable)
    }

    @Test
    fun talkingFirstAsksForTheMicrophone() {
        val activity = host.openWYLive().get()
        activity.findViewById<CheckBox>(R.id.isc_ac_button_intercom).isChecked = true
        // Without RECORD_AUDIO, checking talk starts the utilcode permission activity, and no
        // get-talk request goes out.
        host.settle()
        assertTrue(host.nextStartedActivity()!!.component!!.className.startsWith("com.blankj.utilcode.util.UtilsTransActivity"))
        assertTrue(host.backend.requests().none { it.contains("get-talk") })
    }

    @Test
    fun loadingMoreEndsOnAShortPageAndASearchIsUndoneByCancel() {
        val activity = host.openWYLive().get()
        host.waitUntil { activity.video().playStatus }
        val search = activity.findViewById<EditText>(R.id.isc_wy_search_et)
        search.setText("消防")
        // "消防" leaves a single row, and after tapping it the report carries that camera's id,
        // 4497.
        host.waitUntil { activity.adapter().data.size == 1 }
        activity.tapRow(0)
        host.waitUntil { activity.adapter().data[0].isCheck && activity.video().playStatus }
        activity.findViewById<View>(R.id.isc_ac_button_waring_report).performClick()
        assertEquals(4497, (host.received.last().message as Map<*, *>)["machineId"])
        // Clearing the box restores the unsearched list, so the scroll below reaches the load-more
        // footer again.
        search.setText("")
        host.settle()

        // Reaching the end loads page 2 (current=2, size=10). It returns 3 rows, fewer than the
        // page size, so the list has 10 + 3 = 13 rows and the state becomes End.
        activity.list().scrollToPosition(activity.adapter().itemCount - 1)
        host.waitUntil { activity.adapter().data.size == 13 }
        assertEquals("$list?{current=2, projectId=17, size=10}", lastRequest(list))
        assertEquals(LoadMoreStatus.End, activity.adapter().loadMoreModule.loadMoreStatus)
        assertEquals("共13个监控点", activity.count())

        // A search is a single request for page 1 with size=100 and the name filter, bypassing
        // paging; "大堂" matches two rows.
        search.setText("大堂")
        host.waitUntil { activity.adapter().data.size == 2 }
        assertEquals("$list?{current=1, name=大堂, projectId=17, size=100}", lastRequest(list))
        assertEquals("共2个监控点", activity.count())
        val title = activity.list().findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<TextView>(R.id.isc_list_text_title).text as Spanned
        // The title carries exactly one ForegroundColorSpan, and it covers just the matched search
        // text.
        val span = title.getSpans(0, title.length, ForegroundColorSpan::class.java).single()
        assertEquals("大堂", title.subSequence(title.getSpanStart(span), title.getSpanEnd(span)).toString())

        // Cancel brings back the 13 rows held before the search and turns load more back on.
        activity.findViewById<View>(R.id.isc_wy_cancel_search_tv).performClick()
        host.settle()
        assertEquals(13, activity.adapter().data.size)
        assertEquals("共13个监控点", activity.count())
        assertTrue(activity.adapter().loadMoreModule.isEnableLoadMore)
    }

    @Test
    fun lateAndFailedAnswersChangeNeitherTheCameraNorTheList() {
        // Relay sits between the screen and the fake backend so that requests can be refused or
        // delayed by predicate, and domain points the screen at it.
        val relay = Relay(host.backend.url())
        val activity = host.openWYLive(index = 1, domain = relay.url()).get()
        host.waitUntil { activity.video().playStatus }
        // With stream requests refused, tapping row 3 ends in the empty-URI toast while the check
        // stays on row 1.
        relay.refuse = { it.startsWith(stream) }
        activity.tapRow(3)
        host.waitUntil { toasted("URI不能为空") }
        assertTrue(activity.adapter().data[1].isCheck)
        assertFalse(activity.adapter().data[3].isCheck)

        // The search for "大" answers after the one for "大堂", and is dropped.
        relay.delay = { if (it.contains("\"name\":\"大\"")) 1000 else 0 }
        // The relay matches the JSON body ("name":"大"), while the backend log shows the map form.
        // The two setText calls send both searches back to back.
        val search = activity.findViewById<EditText>(R.id.isc_wy_search_et)
        search.setText("大")
        search.setText("大堂")
        host.waitUntil { activity.adapter().data.size == 2 }
        // The trailing comma in "name=大," keeps this from matching the "大堂" request. Waiting for
        // it and then settling shows that its late answer did not replace the two "大堂" rows, ids
        // 4490 and 4491.
        host.waitUntil { host.backend.requests().any { it.contains("name=大,") } }
        host.settle()
        assertEquals(listOf(4490, 4491), activity.adapter().data.map { it.id })
        activity.findViewById<View>(R.id.isc_wy_cancel_search_tv).performClick()
        host.settle()

        // Page 2 fails: nothing is added, and the retry asks for page 2 again.
        relay.refuse = { it.startsWith(list) }
        // A refused page adds nothing to the ten rows and sets Fail. The last item is the
        // load-more footer, and tapping it retries.
        activity.list().scrollToPosition(activity.adapter().itemCount - 1)
        host.waitUntil { activity.adapter().loadMoreModule.loadMoreStatus == LoadMoreStatus.Fail }
        assertEquals(10, activity.adapter().data.size)
        relay.refuse = { false }
        activity.list().findViewHolderForAdapterPosition(activity.adapter().itemCount - 1)!!.itemView.performClick()
        host.waitUntil { activity.adapter().data.size == 13 }
        // The retry asks for current=2 again, so the failed page was not counted as loaded.
        assertEquals("$list?{current=2, projectId=17, size=10}", lastRequest(list))
        relay.close()
    }

    @Test
    fun withTheTokenRefusedNothingPlaysTheControlsUncheckAndAListCallCloses() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // With the token refused, the stream call yields no URI, so the empty-URI toast shows and
        // nothing plays.
        val activity = host.openWYLive(accessToken = "expired").get()
        assertTrue(toasted("URI不能为空"))
        assertFalse(activity.video().playStatus)
        val record = activity.findViewById<CheckBox>(R.id.isc_ac_button_get_video)
        // Recording with no video playing shows its own toast and unchecks itself; it never
        // reaches the "录像失败" path.
        record.isChecked = true
        assertTrue(toasted("没有视频在播放,录像开启失败"))
        assertFalse(toasted("录像失败"))
        assertFalse(record.isChecked)
        val talk = activity.findViewById<CheckBox>(R.id.isc_ac_button_intercom)
        // Talk also unchecks itself once its request is refused.
        talk.isChecked = true
        host.waitUntil { !talk.isChecked }

        // A list call under the refused token finishes the activity, and the first message sent to
        // Flutter is the bare string "reportException".
        activity.findViewById<EditText>(R.id.isc_wy_search_et).setText("大")
        host.waitUntil { activity.isFinishing }
        assertEquals("reportException", host.received.first().message)
    }

    @Test
    fun anOfflineCameraGivesNoStreamAndOnlyRtspPlays() {
        val activity = host.openWYLive().get()
        host.waitUntil { activity.video().playStatus }
        // Row 6 is offline. Its stream call gives no URI, so the toast shows and row 0 keeps
        // playing.
        activity.tapRow(6)
        host.waitUntil { toasted("URI不能为空") }
        assertTrue(activity.adapter().data[0].isCheck)
        // getPreviewUri rejects an http URL: it returns false and toasts "非法URI".
        assertFalse(MyUtils.getPreviewUri("http://127.0.0.1/openUrl/4487"))
        assertTrue(toasted("非法URI"))
    }

    @Test
    fun theArrowOpensAndClosesTheSheetAndRotationSwapsTheLayouts() {
        val screen = host.openWYLive()
        val activity = screen.get()
        val arrow = activity.findViewById<View>(R.id.isc_wy_bottom_arrows)
        val behavior = BottomSheetBehavior.from(activity.findViewById<View>(R.id.isc_wy_child_bottom_layout))
        // The arrow toggles the sheet between expanded and collapsed. The state settles
        // asynchronously, hence the waits.
        arrow.performClick()
        host.waitUntil { behavior.state == BottomSheetBehavior.STATE_EXPANDED }
        arrow.performClick()
        host.waitUntil { behavior.state == BottomSheetBehavior.STATE_COLLAPSED }

        // setQualifiers changes the resource configuration and configurationChange hands it to the
        // activity. Landscape hides the list and the bottom controls, and portrait shows the list
        // and the bottom sheet again.
        RuntimeEnvironment.setQualifiers("+land")
        screen.configurationChange(activity.resources.configuration)
        assertEquals(View.GONE, activity.list().visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.isc_control_layout_bottom).visibility)
        RuntimeEnvironment.setQualifiers("+port")
        screen.configurationChange(activity.resources.configuration)
        assertEquals(View.VISIBLE, activity.list().visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.isc_wy_child_bottom_layout).visibility)
    }
}
