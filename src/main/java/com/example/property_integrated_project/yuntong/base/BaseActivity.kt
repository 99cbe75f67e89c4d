/*
 * Base for the app's screens: onCreate forces portrait unless isShowLandScape is set, inflates the
 * subclass's layoutId, makes the status bar transparent with content drawn beneath it, finds the
 * shared title-bar views, and then calls the hooks getKeyData, initView, initData and setListener
 * in that order. It also holds one lazily created LoadingDialog. Every showProgressDialog overload
 * funnels into it through initProgressDialog, and work is moved onto the main thread when called
 * from another thread. dismissDialog takes the same route, and onDestroy dismisses the dialog. The
 * remaining helpers set status-bar colour and system UI flags and read screen or status-bar sizes.
 */
package com.example.property_integrated_project.yuntong.base

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.example.property_integrated_project.R
import com.example.property_integrated_project.yuntong.utils.StatusBarColorUtils

/**
 * Activity基类
 */
abstract class BaseActivity : AppCompatActivity() {
    private var isJudgeDoubleClick = false
    private var isSearchEditTextCenter = false
    var mTitleBackIv: ImageView? = null
    var mTitleRightIv: ImageView? = null
    var mTitleNameTv: TextView? = null
    var mTitleRightTv: TextView? = null
        private set

    /**
     * Set to true by onResume, which logs only when it finds the value false, so a run of resumes
     * logs once until other code sets it back to false.
     */
    var isActive = false
    private var mInputMethodManager: InputMethodManager? = null
    /**
     * Read in onCreate before the layout is set, so a subclass must set it in its constructor or a
     * property initializer for landscape to be kept.
     */
    var isShowLandScape = false
    protected fun <T: View> findView(id: Int): T {
        return findViewById<T>(id)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-title feature has to be requested before setContentView below, since window
        // features cannot be requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Example: a screen opened while the device is held sideways, with isShowLandScape false,
        // is switched to portrait; with it true the orientation is left alone.
        if (!isShowLandScape && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(layoutId)
        mInputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // showStatusBar returns true and is not open, so this branch runs for every subclass.
        if (showStatusBar()) {
            StatusBarColorUtils.setStatusBarDarkIcon(this, false)
            setStatusBar()
        }
        // Every layout must contain title_back_iv, title_right_iv and title_name_tv, because these
        // non-null casts throw when a view is missing; title_right_tv is for setRightText.
        mTitleBackIv = findViewById<View>(R.id.title_back_iv) as ImageView
        mTitleRightIv = findViewById<View>(R.id.title_right_iv) as ImageView
        mTitleNameTv = findViewById<View>(R.id.title_name_tv) as TextView
        // Unlike the three lookups above, this one is nullable, so a layout without title_right_tv
        // leaves mTitleRightTv null and setRightText then does nothing.
        mTitleRightTv = findViewById(R.id.title_right_tv)
        // The hooks run after the views exist, and getKeyData comes first so that values it stores
        // are ready for initView and initData.
        getKeyData()
        initView()
        initData()
        setListener()
    }

    fun setTitleNameTv(titleNameTv: String?) {
        if (mTitleNameTv != null) {
            mTitleNameTv!!.text = titleNameTv
        }
    }

    fun setRightText(rightText: String?) {
        if (mTitleRightTv != null) {
            // The right-hand text view is made visible on each call, so a layout may keep it
            // hidden until text is set.
            mTitleRightTv!!.visibility = View.VISIBLE
            mTitleRightTv!!.text = rightText
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (!isActive) {
            isActive = true
            LogUtils.d("ACTIVITY", "程序从后台唤醒")
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun finish() {
        super.finish()
    }

    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        super.startActivityForResult(intent, requestCode)
    }

    /**
     * 提供一个接口，返回Activity布局视图，方便findview操作
     *
     * @return 返回布局ID，如：R.layout.activity_main
     */
    protected abstract val layoutId: Int

    /**
     * 开始结合视图与数据
     */
    protected open fun initView() {}

    /**
     * 获取 传递数据
     */
    protected open fun getKeyData() {}

    /**
     * 与虚拟机交互 数据部分
     */
    protected open fun initData() {}

    /**
     * 设置监听
     */
    protected open fun setListener() {}

    /**
     * get Color
     *
     * @return
     */
    protected fun setStatusBarColor(): Int {
        return 0
    }

    protected fun showStatusBar(): Boolean {
        return true
    }

    /**
     * 设置是否过滤快速点击
     *
     * @param isJudgeDoubleClick 是否过滤快速点击
     */
    fun setJudgeDoubleClick(isJudgeDoubleClick: Boolean) {
        this.isJudgeDoubleClick = isJudgeDoubleClick
    }

    /**
     * 设置是否居中搜索
     *
     * @param isSearchEditTextCenter 是否居中搜索
     */
    fun setIsSearchEditTextCeanter(isSearchEditTextCeanter: Boolean) {
        isSearchEditTextCenter = isSearchEditTextCeanter
    }

    /**
     * Read from the current resources on each access, so width and height swap when the
     * orientation changes.
     */
    val screenWidth: Int
        get() = resources.displayMetrics.widthPixels

    val screenHeight: Int
        get() = resources.displayMetrics.heightPixels

    // 触摸点在输入框之外时清除其焦点，并返回是否需要隐藏键盘
    private fun isShouldHideKeyboard(v: View?, event: MotionEvent): Boolean {
        if (v != null && v is EditText) {
            val l = intArrayOf(0, 0)
            v.getLocationInWindow(l)
            val left = l[0]
            val top = l[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            var ret = true
            if (event.x > left && event.x < right && event.y > top && event.y < bottom) {
                ret = false
            } else {
                v.clearFocus()
            }
            return ret
        }
        return false
    }

    /**
     * A null token is ignored; HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it
     * explicitly.
     */
    fun hideKeyboard(token: IBinder?) {
        if (token != null) {
            val im = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * A value of 0 means use the default colour: the colour named base_blue in the app package if
     * it exists, otherwise isc_blue_0074ff. Because Color.TRANSPARENT is also 0, passing it gives
     * the blue default rather than a clear bar.
     */
    fun statusBarTransparent(transparent: Int) {
        var transparent = transparent
        // getIdentifier returns 0 when no colour of that name exists, which is what the check
        // below relies on.
        val colorId = resources.getIdentifier(
            "base_blue",
            "color", packageName)
        if (transparent == 0) {
            if (colorId == 0) {
                transparent = ContextCompat.getColor(this, R.color.isc_blue_0074ff)
            } else {
                transparent = ContextCompat.getColor(this, colorId)
            }
        }
        // From Lollipop the colour is set directly; older versions only get the translucent-status
        // flag, so the given colour is not applied there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = transparent
        } else {
            val window = window
            val winParams = window.attributes
            val bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            winParams.flags = winParams.flags or bits
        }
    }

    /**
     * Reads the platform's status_bar_height dimension; if the resource is not found the result
     * stays 0.
     */
    fun getStatusBarHeight(): Int {
        var result = 0
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    /**
     * Acts on the activity passed in, not on this one. With showStatusBar false the bar is hidden
     * and comes back only briefly after a swipe (immersive sticky); with true the bar stays and
     * content is laid out behind it on a transparent background.
     */
    fun fullScreen(activity: Activity, showStatusBar: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val window = activity.window
                var decorView = window.decorView
                val option = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                if (!showStatusBar) {
                    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                } else {
                    decorView.systemUiVisibility = option
                }
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT
            } else {
                val window = activity.window
                val attributes = window.attributes
                val flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                attributes.flags = attributes.flags or flagTranslucentStatus
                window.attributes = attributes
            }
        }
    }

    /**
     * Clears the translucent flags, lays content out under the bar and makes the bar transparent,
     * so content starts at the top of the screen; getStatusBarHeight gives the height of the bar
     * drawn over it.
     */
    protected fun setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            val option = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            decorView.systemUiVisibility = option
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val window = window
            val attributes = window.attributes
            val flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            attributes.flags = attributes.flags or flagTranslucentStatus
        }
        // On API 23 and up this assignment replaces the flags set above with LIGHT_STATUS_BAR plus
        // LAYOUT_FULLSCREEN, so the final value has no LAYOUT_STABLE and the status icons are
        // drawn dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window = window
            //状态栏字体设置为深色，SYSTEM_UI_FLAG_LIGHT_STATUS_BAR 为SDK23增加
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    /**
     * Sets an opaque bar colour only on API 23 and up; below that the call does nothing. The
     * visibility is overwritten, so the layout-fullscreen flag set by setStatusBar() is cleared
     * here.
     */
    protected fun setStatusBar(color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window = window
            //设置 FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS 标志位，Window负责绘制系统Bar的背景。
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            //清除 FLAG_TRANSLUCENT_STATUS 透明状态栏的标志位
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            //设置状态栏颜色
            window.statusBarColor = color
            //判断状态栏颜色是否为浅色
            if (isLightColor(color)) {
                //SYSTEM_UI_FLAG_LIGHT_STATUS_BAR 表示状态栏上的文字图标等将会以深色绘制。
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                // Zero clears every system UI flag, including LIGHT_STATUS_BAR, so icons are drawn
                // light on a dark bar.
                window.decorView.systemUiVisibility = 0
            }
        }
    }

    /**
     * 判断颜色是否为浅色
     */
    private fun isLightColor(color: Int): Boolean {
        // Luminance runs from 0 to 1; for example, white gives 1.0 and counts as light, while
        // black gives 0.0 and does not.
        return ColorUtils.calculateLuminance(color) >= 0.5
    }

    ///////////////////////////////////////////////////////////////////////////
    // Progress Bar
    ///////////////////////////////////////////////////////////////////////////
    private var progressDialog: LoadingDialog? = null

    /**
     * Null until the first show request made while the activity was not finishing; after that, the
     * same instance is returned.
     */
    fun getProgressDialog(): LoadingDialog? {
        return progressDialog
    }


    /**
     * 展示进度dialog
     *
     * @param text 说明弹窗
     * @param listener 监听
     */
    fun showProgressDialog(
        cancelOnTouchOutside: Boolean,// 点击外部是否可以关闭
        cancelable: Boolean,// 是否可以取消
        text: String?, // 消息提示
        listener: DialogInterface.OnDismissListener?
    ) {
        // Null or empty text falls back to the common_loading string.
        showLoadingProgressDialog(
            cancelOnTouchOutside, cancelable,
            if (TextUtils.isEmpty(text)) getString(R.string.common_loading) else text, listener
        )
    }

    fun showProgressDialog(
        cancelOnTouchOutside: Boolean,
        cancelable: Boolean,
        vararg text: String?
    ) {
        // Only a single non-empty argument is used as the message; no arguments, an empty string
        // or two strings all give the common_loading text. The listener passed on is null, so an
        // earlier dismiss listener on the shared dialog stays in place.
        showProgressDialog(
            cancelOnTouchOutside,
            cancelable,
            if ((text.size == 1 && !TextUtils.isEmpty(text[0])))
                text[0]
            else
                getString(R.string.common_loading),
            listener = null
        )
    }

    /**
     * 展示进度dialog
     * 不可以取消，点击外部不可以关闭
     */
    fun showProgressDialog(vararg text: String?) {
        // With no argument this shows the default loading text.
        showProgressDialog(false, false, *text)
    }

    /**
     * 显示加载提示框
     *
     * @param msg        提示信息
     * @param cancelable 是否可以取消，同时决定点击外部是否可以关闭
     */
    fun showProgressDialog(msg: String?, cancelable: Boolean) {
        // msg goes through the vararg overload, so a null or empty msg also gives the default
        // text.
        showProgressDialog(cancelable, cancelable, msg)
    }

    /**
     * 初始化进度dialog
     *
     * @param cancelOnTouchOutside 点击外部是否可以关闭
     * @param cancelable           是否可以取消
     * @param msg                  提示消息
     * @param listener             消失监听
     */
    protected fun initProgressDialog(
        cancelOnTouchOutside: Boolean, cancelable: Boolean,
        msg: String?,
        listener: DialogInterface.OnDismissListener?
    ) {
        // A single dialog is created once and then reused. Nothing is created while the activity
        // is finishing, and then the callers show nothing.
        if (null == progressDialog) {
            if (!isFinishing) {
                progressDialog = LoadingDialog(this, msg)
            } else {
                return
            }
        }

        // Settings are reapplied on every call, so the latest caller's cancel options win; the
        // dismiss listener changes only when a new one is given.
        if (progressDialog != null) {
            progressDialog!!.setCanceledOnTouchOutside(cancelOnTouchOutside)
        }
        progressDialog?.setCancelable(cancelable)
        listener?.let {
            progressDialog?.setOnDismissListener(it)
        }

    }


    /**
     * 展示进度dialog
     *
     * @param text     加载提示
     * @param listener 加载框关闭监听
     */
    private fun showLoadingProgressDialog(
        cancelOnTouchOutside: Boolean,
        cancelable: Boolean,
        text: String?,
        listener: DialogInterface.OnDismissListener?
    ) {
        // Calls from other threads are posted to the main thread, because the dialog's views may
        // only be touched there; both branches then do the same work.
        if (Thread.currentThread().id != Looper.getMainLooper().getThread().getId()) {
            ThreadUtils.runOnUiThread {
                initProgressDialog(cancelOnTouchOutside, cancelable, text, listener)
                //展示进度框
                if (progressDialog?.isShowing != true) {
                    // Before the first show, the dialog has no text view yet; it keeps the text and
                    // shows it once the view is created.
                    progressDialog?.updateMsg(text)
                    progressDialog?.show()
                } else {
                    // When the dialog is already visible, only the text changes and show is not
                    // called again.
                    progressDialog?.updateMsg(text)
                }
            }

        } else {
            initProgressDialog(cancelOnTouchOutside, cancelable, text, listener)
            //展示进度框
            if (progressDialog?.isShowing != true) {
                progressDialog?.updateMsg(text)
                progressDialog?.show()
            } else {
                progressDialog?.updateMsg(text)
            }
        }

    }

    /**
     * 关闭加载框
     */
    fun dismissDialog() {
        // Same thread routing as showLoadingProgressDialog.
        if (Looper.getMainLooper().getThread().getId() != Thread.currentThread().id) {
            ThreadUtils.runOnUiThread(Runnable {
                dismissLoadingDialog()
            })//关闭进度框
        } else {
            dismissLoadingDialog() //关闭进度框
        }
    }

    /**
     * 关闭Dialog
     */
    private fun dismissLoadingDialog() {
        // The dialog is kept after dismissal, so the next show reuses the same instance.
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                try {
                    progressDialog?.dismiss()
                } catch (e: Exception) {
                    LogUtils.e("messages", e.toString())
                }
            }
        }
    }

    val isProgressShowing: Boolean
        /**
         * 进度框已创建但未显示时返回true
         */
        get() = if (progressDialog != null) progressDialog!!.isShowing == false else false

    override fun onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog from staying attached to the window
        // of a destroyed activity.
        dismissLoadingDialog()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "BaseActivity" // 获取Log的Tag名
    }
}
