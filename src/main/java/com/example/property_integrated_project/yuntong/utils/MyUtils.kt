/*
 * Stateless helpers for the player screens. Capture, report and record paths share folder, so
 * files land in subfolders of app-specific storage. copyFile then publishes a finished recording
 * to the shared Movies collection.
 */
package com.example.property_integrated_project.yuntong.utils

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ToastUtils
import java.io.File

/**
 * 播放页面共用的工具：预览地址检查、系统栏、键盘和抓图、录像文件。
 */
object MyUtils {
    private const val TAG = "MyUtils"

    /**
     * 预览地址检查
     * @param uri : uri
     * @return : true - 预览有效 false - 预览无效
     */
    fun getPreviewUri(uri: String?): Boolean {
        Log.d(TAG, "getPreviewUri: uri===$uri")
        // TextUtils.isEmpty treats both null and "" as empty, which is why the !! below cannot
        // fail.
        if (TextUtils.isEmpty(uri)) {
            ToastUtils.showShort("URI不能为空")
            return false
        }
        if (!uri!!.contains("rtsp")) {
            ToastUtils.showShort("非法URI")
            return false
        }
        return true
    }

    fun getStatusBarHeight(context: Context): Int {
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when no such system dimen exists, and the height is then 0.
        return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
    }

    fun hideSoftKeyboard(activity: Activity) {
        // With no focused view there is no window token to hide from, so nothing happens.
        val focus = activity.currentFocus ?: return
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(focus.windowToken, 0)
    }

    /**
     * 全屏沉侵式
     */
    fun hideSystemUI(activity: Activity) {
        (activity as? AppCompatActivity)?.supportActionBar?.hide()
        activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LOW_PROFILE
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /**
     * 状态栏返回
     */
    fun showSystemUI(activity: Activity) {
        (activity as? AppCompatActivity)?.supportActionBar?.show()
        // Writing 0 clears every visibility flag at once, including the light status bar bit that
        // StatusBarColorUtils.setStatusBarDarkIcon may have set.
        activity.window.decorView.systemUiVisibility = 0
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /**
     * 视图所在的 Activity
     */
    fun getActivity(view: View): Activity {
        var context = view.context
        // Walks baseContext links until an Activity appears, so views inflated through a
        // ContextThemeWrapper around the activity still resolve. A chain ending in a non-wrapper
        // context throws.
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        throw IllegalStateException("The view is not in an activity")
    }

    /**
     * 上报用的抓图路径，以监控点 id 命名，同一监控点的新图覆盖旧图
     */
    fun saveImage2LocalPath(context: Context, id: String): String {
        return File(folder(context, "report"), "$id.jpg").absolutePath
    }

    fun getCaptureImagePath(context: Context): String {
        // Named by the current millisecond, so two calls in the same millisecond return the same
        // path.
        return File(folder(context, "capture"), "${System.currentTimeMillis()}.jpg").absolutePath
    }

    fun getLocalRecordPath(context: Context): String {
        return File(folder(context, "record"), "${System.currentTimeMillis()}.mp4").absolutePath
    }

    private fun folder(context: Context, name: String): File {
        // getExternalFilesDir returns null when external storage is unavailable, and filesDir is
        // used instead. The mkdirs result is not checked.
        val folder = File(context.getExternalFilesDir(null) ?: context.filesDir, name)
        folder.mkdirs()
        return folder
    }

    /**
     * 把录像放进相册（媒体库）
     * @return 录像在媒体库中的 Uri，失败时为 null
     */
    fun copyFile(context: Context, path: String): Uri? {
        val file = File(path)
        val values = ContentValues()
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        // From Android 10 the media store places the file by RELATIVE_PATH; earlier versions take
        // an absolute DATA path in the public Movies folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES)
        } else {
            @Suppress("DEPRECATION")
            val movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
            values.put(MediaStore.Video.Media.DATA, File(movies, file.name).absolutePath)
        }
        return try {
            val uri = context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values) ?: return null
            // If openOutputStream gives null, no bytes are copied but the inserted uri is still
            // returned. Any exception, such as a missing source file, is logged and yields null.
            context.contentResolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
            uri
        } catch (e: Exception) {
            Log.e(TAG, "copyFile: $path", e)
            null
        }
    }
}
