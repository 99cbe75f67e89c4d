/*
 * Exercises the Ezviz camera plugin end to end through FlutterHost: a channel call opens the live
 * view, then the test clicks through the monitor, the alarm messages and the playback list and
 * reads toasts, dialogs and list rows. Every test starts from openRealPlay with a given callMode
 * and verify code. Lists fill asynchronously, so they are polled with waitUntil, and clicks are
 * followed by settle before results are read.
 */
package com.obdafen.ezviz_camera_library

import android.Manifest
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obdafen.ezviz_camera_library.playback.DataManager
import com.obdafen.ezviz_camera_library.playback.EZPlayBackListActivity
import com.videogo.openapi.EZOpenSDK
import flutterhost.FlutterHost
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EzvizCameraLibraryTest {
    /**
     * JUnit builds a new instance for every test, so each test gets its own host, closed in
     * tearDown.
     */
    private val host = FlutterHost()

    @After
    fun tearDown() = host.close()

    /** Also waits out DoubleClickUtils' second, which counts across screens and tests. */
    private fun openRealPlay(callMode: String, verificationCode: String = "ABCDEF"): EZRealPlayActivity {
        // Any callMode other than "0" gives the reduced view with only the hang-up button, as
        // anyOtherModeShowsOnlyTheHangUpWhichCloses checks.
        host.invoke(EzvizCameraLibraryPlugin.CHANNEL_NAME, "openRealPlay", mapOf("callMode" to callMode,
            "deviceSerial" to "D12345678", "cameraNo" to 1, "verificationCode" to verificationCode,
            "appKey" to "ezviz-demo-app-key", "token" to "at.ezviz-demo-token"))
        // The plugin only starts the activity by intent; the host builds it from that intent so
        // its lifecycle runs.
        val activity = host.open<EZRealPlayActivity>(host.nextStartedActivity()!!).get()
        host.settle(1100)
        return activity
    }

    private fun visible(activity: EZRealPlayActivity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    private fun titles(list: RecyclerView) = (0 until list.childCount)
        .map { list.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() }

    @Test
    fun theMonitorPlaysWithATimerAndItsSettingsGoToFlutter() {
        val activity = openRealPlay("0")
        // The verify code passed in is stored per device serial in DataManager, where playback
        // later reads it.
        assertEquals("ABCDEF", DataManager.getInstance().getDeviceSerialVerifyCode("D12345678"))
        // Robolectric's window is never shown, so the chronometer's tick is driven by hand.
        val timer = activity.findViewById<Chronometer>(R.id.timer)
        timer.onChronometerTickListener.onChronometerTick(timer)
        // After the 1100 ms settle the elapsed time is one to three seconds, so the text is
        // 00:00:01 to 00:00:03.
        assertTrue(timer.text.toString(), timer.text.matches(Regex("00:00:0[1-3]")))
        for (id in listOf(R.id.video_playback, R.id.alarm_information, R.id.microphone_iv, R.id.hang_up_iv)) {
            assertTrue(visible(activity, id))
        }
        // In mode 0 the separate hangup button stays hidden; hang_up_iv in the bar is shown
        // instead.
        assertTrue(!visible(activity, R.id.hangup))

        activity.findViewById<View>(R.id.tv_setting).performClick()
        // The settings button sends exactly one call back to Flutter, settingClick with no
        // arguments, and closes the screen.
        assertEquals(FlutterHost.Received(EzvizCameraLibraryPlugin.CHANNEL_NAME, "settingClick", null), host.received.single())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anyOtherModeShowsOnlyTheHangUpWhichCloses() {
        val activity = openRealPlay("1")
        assertTrue(visible(activity, R.id.hangup))
        for (id in listOf(R.id.video_playback, R.id.alarm_information, R.id.microphone_iv, R.id.hang_up_iv)) {
            assertTrue(!visible(activity, id))
        }
        activity.findViewById<View>(R.id.hangup).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aWrongVerifyCodeShowsTheErrorCode() {
        openRealPlay("0", verificationCode = "WRONG")
        // The failure toast shows the error code the SDK reports for the wrong verify code.
        assertEquals("播放失败:400035", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theMicrophoneTalksWithBothPermissionsAndOtherwiseAsksThenExplains() {
        val asking = openRealPlay("0")
        asking.findViewById<View>(R.id.microphone_iv).performClick()
        // Without both audio permissions the click requests the two of them together.
        val request = shadowOf(asking).lastRequestedPermission
        assertEquals(setOf(Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toSet())
        // Both denied (-1 is PERMISSION_DENIED) leads to a dialog telling the user to open the
        // permissions.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1, -1))
        assertEquals("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。",
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())

        // Granted on the application, so the new activity's click starts talking at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS)
        val activity = openRealPlay("0")
        val microphone = activity.findViewById<ImageView>(R.id.microphone_iv)
        microphone.performClick()
        host.settle()
        assertEquals(R.drawable.microphone_open, shadowOf(microphone.drawable).createdFromResId)
        // Another 1100 ms so the second click is not refused as a double click.
        host.settle(1100)
        microphone.performClick()
        host.settle()
        assertEquals(R.drawable.microphone_close, shadowOf(microphone.drawable).createdFromResId)
    }

    @Test
    fun alarmsShowTodayAndTheDayTheDialogConfirmsAndNoneWhenTheQueryFails() {
        val live = openRealPlay("0")
        live.findViewById<View>(R.id.alarm_information).performClick()
        // Alarms open in MessageActivity, whose list loads today's two alarms.
        val messages = host.open<MessageActivity>(host.nextStartedActivity()!!).get()
        val list = messages.findViewById<RecyclerView>(R.id.recyclerview)
        host.waitUntil { list.childCount == 2 }
        assertEquals(listOf("人形检测", "移动侦测"), titles(list))

        // Each date click first waits out the double-click guard.
        host.settle(1100)
        messages.findViewById<View>(R.id.tv_date).performClick()
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        val yesterday = Calendar.getInstance().apply { add(Calendar.DATE, -1) }
        // Moving the picker to yesterday and confirming replaces the list with that day's single
        // alarm.
        dialog.datePicker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        host.waitUntil { titles(list) == listOf("区域入侵") }

        // A query that fails (the token has expired) shows no alarms, not the last day's.
        EZOpenSDK.getInstance().setAccessToken("expired")
        host.settle(1100)
        messages.findViewById<View>(R.id.tv_date).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        host.waitUntil { list.childCount == 0 }
    }

    @Test
    fun playbackListsTheDaysRecordingsAndPlaysOneWithTheStoredCode() {
        val live = openRealPlay("0")
        live.findViewById<View>(R.id.video_playback).performClick()
        val intent: Intent = host.nextStartedActivity()!!
        val playback = host.open<EZPlayBackListActivity>(intent).get()
        val list = playback.findViewById<RecyclerView>(R.id.recyclerview)
        // The day's recordings load as one row titled by start and end time.
        host.waitUntil { list.childCount == 1 }
        assertEquals(listOf("00:00:00 - 00:30:00"), titles(list))
        list.getChildAt(0).performClick()
        host.settle()
        assertEquals("正在回放 00:00:00 - 00:30:00", playback.findViewById<TextView>(R.id.tv_playing).text.toString())

        // Overwriting the stored code shows that playback reads DataManager at click time rather
        // than keeping the code from the live view.
        DataManager.getInstance().setDeviceSerialVerifyCode("D12345678", "OLD")
        list.getChildAt(0).performClick()
        host.settle()
        // The playback failure toast carries the same error code as a wrong live-view code.
        assertEquals("回放失败:400035", ShadowToast.getTextOfLatestToast())
    }
}
