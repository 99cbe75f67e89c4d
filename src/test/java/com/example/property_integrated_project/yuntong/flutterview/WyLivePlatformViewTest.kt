/*
 * Tests WyLivePlatformView, the camera list and player that Flutter embeds as an AndroidView.
 * createView builds it through the engine's platformViewsController with the creation params
 * Flutter sends: headers, first page, selected index, domain and params. It then shows the view in
 * the host activity and settles, so each test starts with the list laid out and the chosen stream
 * requested. Tests drive rows, search and controls through findViewById on the view and read
 * requests from host.backend.
 */
package com.example.property_integrated_project.yuntong.flutterview

import android.Manifest
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.property_integrated_project.MainActivity
import com.example.property_integrated_project.R
import com.example.property_integrated_project.testing.AlbumProvider
import com.example.property_integrated_project.testing.toasted
import com.example.property_integrated_project.yuntong.flutterview.property.view.WyLivePlatformView
import com.example.property_integrated_project.yuntong.widget.IscPlayVideoView
import flutterhost.FlutterHost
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
class WyLivePlatformViewTest {
    private val host = FlutterHost()
    private val stream = "/cent-security/camera/get-stream"

    @After
    fun tearDown() = host.close()

    /** Creates the view as Flutter does for an AndroidView, and shows it in the host activity. */
    private fun createView(index: Int): WyLivePlatformView {
        // 1 is the platform view id, and the map is the creation-params payload the view reads.
        val view = host.activity.flutterEngine.platformViewsController.createView(host.activity, MainActivity.WY_LIVE_VIEW, 1,
            mapOf("requestHeader" to host.requestHeader(), "dataDic" to host.firstPage(), "currentSelectIndex" to index,
                "requestDomain" to host.backend.url(), "params" to host.params()))
        host.activity.setContentView(view.view)
        // The short settle lets the list lay out, so that its rows exist as children to tap.
        host.settle(100)
        return view as WyLivePlatformView
    }

    private fun WyLivePlatformView.video() = findViewById<IscPlayVideoView>(R.id.isc_ac_frame_layout)
    private fun WyLivePlatformView.list() = findViewById<RecyclerView>(R.id.isc_ac_recycle)
    /**
     * Reads only the attached children in screen order; after a search with few matches, that is
     * every matching row.
     */
    private fun WyLivePlatformView.titles() = (0 until list().childCount)
        .map { list().getChildAt(it).findViewById<TextView>(R.id.isc_list_text_title).text }
    private fun WyLivePlatformView.search(text: String) {
        findViewById<EditText>(R.id.isc_wy_search_et).setText(text)
        host.settle(100)
    }
    private fun lastStream() = host.backend.requests().last { it.startsWith(stream) }

    @Test
    fun showsTheListPlaysTheChosenRecordAndATappedRowOfTheFilteredList() {
        // Index 3 plays pointId 4490 on the main stream.
        val view = createView(index = 3)
        host.waitUntil { view.video().playStatus }
        assertEquals("共10个监控点", view.findViewById<TextView>(R.id.isc_control_layout_text).text.toString())
        assertEquals("$stream?{pointId=4490, protocol=rtsp, streamType=0}", lastStream())

        view.search("大堂")
        // Row 1 of the "大堂" results is the second match, pointId 4491.
        view.list().getChildAt(1).performClick()
        host.waitUntil { lastStream().contains("pointId=4491") && view.video().playStatus }
        // A record whose request fails is not marked as playing.
        host.backend.stop()
        view.list().getChildAt(0).performClick()
        host.waitUntil { toasted("URI不能为空") }
        // The play mark stays on row 1 and never moves to the failed row 0.
        assertEquals(listOf(View.GONE, View.VISIBLE), (0..1).map { view.list().getChildAt(it).findViewById<View>(R.id.isc_list_text_play).visibility })

        // Asking for WY_BACK_VIEW with null params gives a plain TextView rather than a player.
        val back = host.activity.flutterEngine.platformViewsController.createView(host.activity, MainActivity.WY_BACK_VIEW, 2, null)
        assertTrue(back.view is TextView)
    }

    @Test
    fun theSearchMatchesNamesOrPinyinInitialsInAnyCaseAndAnEmptyBoxRestores() {
        val view = createView(index = 0)
        view.search("大堂")
        assertEquals(listOf("一号楼大堂", "二号楼大堂"), view.titles().map { it.toString() })
        // "DM" matches pinyin initials in either case: "大门" (da men) and "东门" (dong men) both fit,
        // and the span covers only "东门". "camera" then matches "Camera北侧" regardless of case.
        view.search("DM")
        assertEquals(listOf("大门口", "东门岗亭"), view.titles().map { it.toString() })
        val title = view.titles()[1] as Spanned
        val span = title.getSpans(0, title.length, ForegroundColorSpan::class.java).single()
        assertEquals("东门", title.subSequence(title.getSpanStart(span), title.getSpanEnd(span)).toString())
        view.search("camera")
        assertEquals(listOf("Camera北侧"), view.titles().map { it.toString() })
        // An empty box restores all ten rows and leaves no highlight span on any title.
        view.search("")
        assertEquals(10, view.list().adapter!!.itemCount)
        assertTrue(view.titles().none { it is Spanned && it.getSpans(0, it.length, ForegroundColorSpan::class.java).isNotEmpty() })
    }

    @Test
    fun anOfflineRecordIsRefused() {
        val view = createView(index = 0)
        host.waitUntil { view.video().playStatus }
        // The count taken before the tap shows that the refusal happens before any request is
        // sent.
        val asked = host.backend.requests().size
        // Row 6 is scrolled into view first, because only bound rows have a view holder.
        view.list().scrollToPosition(6)
        host.settle(100)
        view.list().findViewHolderForAdapterPosition(6)!!.itemView.performClick()
        assertTrue(toasted("设备不在线"))
        host.settle()
        assertEquals(asked, host.backend.requests().size)
    }

    @Test
    fun theReportArrowAndCancelSearchTapsAreTakenByTheView() {
        val view = createView(index = 0)
        for (id in listOf(R.id.isc_ac_button_waring_report, R.id.isc_wy_bottom_arrows, R.id.isc_wy_cancel_search_tv)) {
            // performClick returns true only when a click listener ran, so each tap is handled by
            // the view.
            assertTrue(view.findViewById<View>(id).performClick())
        }
    }

    @Test
    fun snapshotRecordAndTalk() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val album = AlbumProvider.install()
        val view = createView(index = 0)
        host.waitUntil { view.video().playStatus }
        val snap = view.findViewById<View>(R.id.isc_ac_button_snap)
        val talk = view.findViewById<CheckBox>(R.id.isc_ac_button_intercom)
        val record = view.findViewById<CheckBox>(R.id.isc_ac_button_get_video)
        snap.performClick()
        assertTrue(toasted("抓拍图片已保存到「我的相册」"))
        // Recording locks snapshot and talk, and unchecking unlocks them. The snapshot and the
        // recording leave two non-empty album files.
        record.isChecked = true
        assertFalse(snap.isClickable || talk.isClickable)
        record.isChecked = false
        assertTrue(snap.isClickable && talk.isClickable)
        assertEquals(2, album.files.count { it.length() > 0 })
        talk.isChecked = true
        host.waitUntil { view.findViewById<View>(R.id.isc_video_voice_layout).visibility == View.VISIBLE }
        assertFalse(snap.isClickable || record.isClickable)
    }
}
