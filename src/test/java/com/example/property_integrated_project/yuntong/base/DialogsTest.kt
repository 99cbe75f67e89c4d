/*
 * Checks the shared dialog pieces: BaseDialog's chained setters and its width, and the base
 * activity's progress dialog and title right text. BaseDialog is built on FlutterHost's activity.
 * The progress dialog is tested on a back screen opened through openWYBack, so the activity's own
 * helpers create and dismiss it.
 */
package com.example.property_integrated_project.yuntong.base

import android.view.View
import android.widget.TextView
import com.example.property_integrated_project.R
import com.example.property_integrated_project.testing.openWYBack
import com.example.property_integrated_project.yuntong.utils.UIUtils
import flutterhost.FlutterHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    private val host = FlutterHost()

    @After
    fun tearDown() = host.close()

    @Test
    fun theTipDialogShowsItsTextsAtItsWidthAndClosesOnConfirm() {
        // Each setter returns the dialog so the calls chain, and setLineState(View.GONE) hides the
        // group_line divider.
        val dialog = BaseDialog(host.activity).setTitleText("删除录像").setTipText("删除后无法恢复")
            .setCancelText("再想想").setConfirmText("删除").setLineState(View.GONE)
        dialog.show()
        // setWidth takes dp and is called after show, when the window exists; the 300 dp is
        // compared in pixels as UIUtils.dp2px converts it.
        dialog.setWidth(300)
        assertEquals(UIUtils.dp2px(host.activity, 300f), dialog.window!!.attributes.width)
        assertEquals("删除录像", dialog.findViewById<TextView>(R.id.dialog_title_tv).text.toString())
        val tip = dialog.findViewById<TextView>(R.id.dialog_tip_tv)
        assertEquals(View.VISIBLE, tip.visibility)
        assertEquals("删除后无法恢复", tip.text.toString())
        assertEquals("再想想", dialog.findViewById<TextView>(R.id.dialog_cancel_btn).text.toString())
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.group_line).visibility)
        dialog.findViewById<View>(R.id.dialog_confirm_btn).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun theProgressDialogShowsItsTextOrTheDefaultAndIsDismissedAndTheTitleTakesARightText() {
        val activity = host.openWYBack(99, 99).get()
        // An empty text falls back to the default "加载中…".
        activity.showProgressDialog("")
        val loading = ShadowDialog.getLatestDialog() as LoadingDialog
        assertTrue(loading.isShowing)
        assertEquals("加载中…", loading.findViewById<TextView>(R.id.progress_text).text.toString())
        // A second call reuses the same LoadingDialog and changes only its text.
        activity.showProgressDialog("正在加载回放")
        assertEquals("正在加载回放", loading.findViewById<TextView>(R.id.progress_text).text.toString())
        activity.dismissDialog()
        assertFalse(loading.isShowing)

        // setRightText both shows title_right_tv and sets its text.
        activity.setRightText("编辑")
        val right = activity.findViewById<TextView>(R.id.title_right_tv)
        assertEquals(View.VISIBLE, right.visibility)
        assertEquals("编辑", right.text.toString())

        // A screen that is finishing makes no dialog, and asking for one does not crash.
        val closing = host.openWYBack(99, 99).get()
        closing.finish()
        closing.showProgressDialog("正在加载回放")
        assertNull(closing.getProgressDialog())
    }
}
