/*
 * Wraps a HikVideoPlayer in a FrameLayout that inflates its own player layout, shows live or
 * recorded video on a TextureView, and drives overlay controls for sound, snapshots, recording,
 * clarity, pause and voice talk. Each start binds the surface on the calling thread, then runs the
 * blocking player call on ThreadUtils' single-thread pool. Player callbacks move back to the UI
 * thread in onPlayerViewStatus or onTalkStatus, which set mPlayerStatus. Snapshots, pause and
 * resume act only while that status is SUCCESS, and a recording starts only then. The host
 * activity must forward onResume, onPause and onStop, which reuse the surface listener to stop and
 * restart the saved stream.
 */
package com.example.property_integrated_project.yuntong.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.graphics.drawable.BitmapDrawable
import android.media.AudioManager
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ResourceUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ViewUtils
import com.example.property_integrated_project.R
import com.example.property_integrated_project.yuntong.utils.MyUtils
import com.example.property_integrated_project.yuntong.utils.PlayerStatus
import com.hikvision.open.hikvideoplayer.HikVideoPlayer
import com.hikvision.open.hikvideoplayer.HikVideoPlayerCallback
import com.hikvision.open.hikvideoplayer.HikVideoPlayerFactory

import java.text.MessageFormat

/**
 * 类描述:播放器控制View
 */
class IscPlayVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener, HikVideoPlayerCallback.VoiceTalkCallback {

    private val TAG = IscPlayVideoView::class.java.simpleName

    /**
     * Status that the actions read: LOADING blocks a second startPlayback, SUCCESS enables the
     * controls, and STOPPING marks a stream that the surface callbacks may restart.
     */
    private var mPlayerStatus: PlayerStatus = PlayerStatus.IDLE

    /**
     * Created once in initView and not reassigned in this class, which is why the rest of the code
     * dereferences it with !!.
     */
    private var mPlayer: HikVideoPlayer? = null
    private var mPlayerTextureView: TextureView? = null
    private var mProgressBar: ProgressBar? = null

    /**
     * Whether the player's sound is on. executeSoundEvent flips it only when enableSound succeeds,
     * and onPlayerViewStatus resets it to false before turning sound on.
     */
    private var mSoundOpen: Boolean = false
    /**
     * True from a successful startRecord until the matching stop. It picks the branch that
     * executeRecordEvent takes and decides whether incrementMiss applies the time cap.
     */
    private var mRecording: Boolean = false

    private var mRightHideView: AutoRightHideView? = null
    private var mPlayHintText: TextView? = null
    private var mBottomLayout: LinearLayout? = null
    private var mIntercomLayout: ConstraintLayout? = null
    private var mGifImageView: GifImageView? = null

    private var mTimeControlLayout: ConstraintLayout? = null
    private var mTimeControl: Chronometer? = null

    //用户需求的新的底部控制板(UI给出的试样)
    private var mWyBottomTimeBar: TimeBarView? = null

    private var mPopWindow: PopupWindow? = null
    private var mDefinitionView: View? = null

    private var mBottomVolume: ImageButton? = null
    private var mBottomClarityText: TextView? = null

    private var mTopReturnImg: ImageView? = null

    private var mYzTopLayout: RelativeLayout? = null

    private var mVideoFrameLayout: FrameLayout? = null

    private var mWyBackImg: ImageView? = null

    /**
     * Last started uri and resource id, kept so the surface callbacks can restart the same stream.
     * mId also names the snapshot saved on each successful start.
     */
    private var mUri: String = ""
    private var mId: String = ""
    // 回放的时间段, kept with mUri so a lifecycle restart plays the same window again
    private var mBeginTime: String = ""
    private var mEndTime: String = ""

    /**
     * Read from the first attribute of the IscPlayVideoView styleable. Value 2 selects the
     * back-view layout and behaviour, and value 1 selects the auto-hiding bottom bar in the WY
     * orientation methods.
     */
    private var playModel: Int = 0
    /**
     * Set by the four orientation methods. A tap on the video toggles the bottom bar only when
     * this is false.
     */
    private var isPortrait: Boolean = true

    /**
     * Path of the last snapshot taken by savePic2Local. It is returned unchanged when no video is
     * playing.
     */
    var mLocalPicPath: String = ""
    /**
     * Current recording file. It is set when recording starts and cleared after the file is copied
     * on stop, so an empty value means there is nothing to copy.
     */
    private var path: String = ""

    private var listener: IscPlayVideoListener? = null
    private var backListener: IscPlayBackListener? = null

    /**
     * Counter bumped on each Chronometer tick and shown as hh:mm:ss. Recording and voice talk both
     * reset it to 0 when they start, so they share it.
     */
    var miss: Int = 0

    /**
     * Kept as one Runnable instance because removeCallbacks cancels a posted task only when it is
     * the same object.
     */
    private val hideControlViewTask = Runnable { bottomLayoutHide() }

    /**
     * Held in a field so onResume and onPause can call its methods by hand, in addition to the
     * TextureView calling them.
     */
    private var mSurfaceTextureListener: TextureView.SurfaceTextureListener? = null

    // 对讲开始前的播放状态: a talk that fails gives it back, since the video itself goes on
    private var mStatusBeforeTalk: PlayerStatus = PlayerStatus.IDLE

    /**
     * True only while status is SUCCESS, that is, after the player reported a successful start or
     * a successful talk.
     */
    val playStatus: Boolean
        get() = mPlayerStatus == PlayerStatus.SUCCESS

    companion object {
        /**
         * 默认定时器的消失时间
         */
        private const val HIDE_TIMEOUT_IN_MS = 3000
    }

    init {
        // The attribute array is read once. Index 0 is the first attribute declared for the
        // styleable.
        val array = context.obtainStyledAttributes(attrs,
                R.styleable.IscPlayVideoView, defStyleAttr, 0)
        playModel = array.getInt(0, 0)

        // initView must run first, because initListener attaches listeners to the views that
        // initTextureView looks up.
        initView()
        initListener()
    }

    /**
     * 初始化播放View
     */
    private fun initView() {
        mPlayer = HikVideoPlayerFactory.provideHikVideoPlayer()
        initTextureView()
    }

    /**
     * 初始化一个textureUI
     */
    private fun initTextureView() {
        // Inflated with no parent, then added full size by addSubView. Every control field is
        // looked up in this tree, so a missing id leaves the field null and its ?. calls do
        // nothing.
        val textureView = FrameLayout.inflate(context, R.layout.isc_texture_player_new, null)
        mVideoFrameLayout = textureView.findViewById(R.id.isc_videoview_framelayout)
        mTopReturnImg = textureView.findViewById(R.id.isc_ac_return)
        mYzTopLayout = textureView.findViewById(R.id.isc_yz_top_layout)
        mPlayerTextureView = textureView.findViewById(R.id.isc_ac_texture_view)
        mProgressBar = textureView.findViewById(R.id.isc_ac_progress_bar)
        mRightHideView = textureView.findViewById(R.id.isc_ac_right_control_layout)
        mPlayHintText = textureView.findViewById(R.id.result_hint_text)
        mBottomLayout = textureView.findViewById(R.id.isc_bottom_control_layout)
        mBottomClarityText = textureView.findViewById(R.id.isc_bottom_control_text_clarity)
        mBottomVolume = textureView.findViewById(R.id.isc_bottom_control_button_volume)
        mTimeControl = textureView.findViewById(R.id.isc_video_record_layout_chronometer)
        mIntercomLayout = textureView.findViewById(R.id.isc_video_voice_layout)
        mGifImageView = textureView.findViewById(R.id.isc_video_voice_layout_gif)
        mTimeControlLayout = textureView.findViewById(R.id.isc_video_record_layout)
        mWyBottomTimeBar = textureView.findViewById(R.id.isc_wy_bottom_control_back_timebar)
        mWyBackImg = textureView.findViewById(R.id.isc_wy_ac_no_choose)

        mRightHideView?.setViewModel(playModel) //加入view显示模式(加载页面和播放页面的逻辑显示不相同)

        //判断是否是萤石的界面，如果是，则不显示顶部导航栏
        if (playModel == 2) {
            mYzTopLayout?.visibility = View.GONE
        }

        addSubView(textureView)
    }

    /**
     * Lets the host show or hide the top bar at any time, overriding the hiding done for model 2
     * in initTextureView.
     */
    fun topReturnLayout(show: Boolean) {
        if (show) {
            mYzTopLayout?.visibility = View.VISIBLE
        } else {
            mYzTopLayout?.visibility = View.GONE
        }
    }

    /**
     * Adds the inflated tree as a MATCH_PARENT child, and only then installs the surface listener,
     * because the TextureView must already have been looked up.
     */
    private fun addSubView(mView: View) {
        this.addView(mView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        setTextureListener()
    }

    /**
     * Routes clicks on this view's own widgets to onClick and forwards the right panel's buttons
     * to the host. The right panel's clarity callbacks relabel only the bottom text, while the
     * popup entries in onClick update both labels.
     */
    private fun initListener() {
        mTopReturnImg?.setOnClickListener(this)
        mVideoFrameLayout?.setOnClickListener(this)

        mBottomClarityText?.setOnClickListener(this)
        mBottomVolume?.setOnClickListener(this)

        /*布局中的回调接口集合*/
        mRightHideView?.setRightControlListener(object : AutoRightHideView.IscRightControlListener {
            override fun cutVolume() {
                executeSoundEvent()
            }

            override fun snapPic() {
                executeCaptureEvent()
            }

            // Clarity changes only relabel the UI here. Switching the actual stream is left to the
            // host listener.
            override fun setVideoHD() {
                mBottomClarityText?.text = "高清"
                listener?.setVideoHD()
            }

            override fun setVideoSD() {
                mBottomClarityText?.text = "标清"
                listener?.setVideoSD()
            }

            override fun startVideo() {
                listener?.startVideo()
            }

            override fun endVideo() {
                listener?.endVideo()
            }

            override fun startIntercom() {
                listener?.startIntercom()
            }

            override fun endIntercom() {
                listener?.endIntercom()
            }

        })

        // Callbacks from the back-view panel go to backListener, not to listener.
        mRightHideView?.setWyRightControlListener(object : AutoRightHideView.IscWyRightControlListener {
            override fun suspend() {
                //暂停和恢复播放的动作
                backListener?.suspend()
            }

            override fun reportWarning() {
                //举报信息
                backListener?.reportWarning()
            }
        })


        // A started Chronometer ticks about once a second, so miss counts the elapsed seconds of
        // recording or talk.
        mTimeControl?.setOnChronometerTickListener { incrementMiss() }
    }

    /**
     * 计数器操作
     */
    private fun incrementMiss() {
        //限制录像的最大时间
        if (mRecording) {
            // The check runs before the increment. Once 2100 ticks (about 35 minutes) have passed,
            // the recording stops through the normal toggle, which also hides and stops the timer.
            if (miss == 2100) {
                executeRecordEvent()
            }
        }
        // The tick text is overwritten with FormatMiss output, replacing the Chronometer's own
        // display.
        ++miss
        mTimeControl?.text = FormatMiss(miss)
    }


    /**
     * 时间格式化工具
     *
     * @param miss
     * @return
     */
    fun FormatMiss(miss: Int): String {
        // Each part is padded to two digits by string concatenation. Example: miss 3725 gives
        // 3725/3600 = 1 -> "01", 125/60 = 2 -> "02" and 3725%60 = 5 -> "05", so "01:02:05". Hours
        // above 99 print with more digits.
        val hh: Any = if (miss / 3600 > 9) miss / 3600 else "0" + miss / 3600
        val mm: Any = if ((miss % 3600) / 60 > 9) (miss % 3600) / 60 else "0" + (miss % 3600) / 60
        val ss: Any = if (miss % 60 > 9) miss % 60 else "0" + miss % 60
        return "$hh:$mm:$ss"
    }

    /**
     * activity onResume 操作
     */
    fun onResume() {
        // Replays the available callback by hand. It restarts playback only when status is
        // STOPPING, as set by onPause or onStop; otherwise it does nothing.
        if (mPlayerTextureView?.isAvailable == true) {
            Log.e(TAG, "onResume: onSurfaceTextureAvailable")
            val surfaceTexture = mPlayerTextureView?.surfaceTexture
            if (surfaceTexture != null) {
                mSurfaceTextureListener?.onSurfaceTextureAvailable(surfaceTexture, mPlayerTextureView!!.width, mPlayerTextureView!!.height)
            }
        }
    }

    /**
     * activity onPause 操作
     */
    fun onPause() {
        // Runs the destroyed callback by hand, so a playing stream is stopped and marked STOPPING
        // while the surface itself stays alive for onResume.
        if (mPlayerTextureView?.isAvailable == true) {
            Log.e(TAG, "onPause: onSurfaceTextureDestroyed")
            val surfaceTexture = mPlayerTextureView?.surfaceTexture
            if (surfaceTexture != null) {
                mSurfaceTextureListener?.onSurfaceTextureDestroyed(surfaceTexture)
            }
        }
    }

    /**
     * activity onStop 操作
     */
    fun onStop() {
        // STOPPING marks playback as stopped by the lifecycle, so the next
        // onSurfaceTextureAvailable restarts it with the saved mUri and mId (and playback window).
        if (mPlayerStatus == PlayerStatus.SUCCESS) {
            mPlayerStatus = PlayerStatus.STOPPING
            mPlayer!!.stopPlay()
        }
    }

    /**
     * surfaceCreated回调后 初始化MediaPlayer
     */
    private fun setTextureListener() {
        mSurfaceTextureListener = object : TextureView.SurfaceTextureListener {
            // A surface that becomes available for the first time does nothing here. The host
            // starts playback itself, and only a stream stopped into STOPPING is resumed.
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                //  |  Activity配置改变，Activity被回收又重新创建、Surface被销毁又创建时回调此函数
                if (mPlayerStatus == PlayerStatus.STOPPING) {
                    // Both start methods move the status to LOADING through initPlayStatus, so
                    // this restart runs at most once per stop.
                    if (mPlayerTextureView != null && mPlayerTextureView!!.surfaceTexture != null) {
                        // Restarts what was stopped with the last uri and id: the playback window
                        // in the back-view model, the live stream otherwise.
                        if (isBackViewModel) startPlayback(mUri, mBeginTime, mEndTime, mId) else startRealPlay(mUri, mId)
                    }
                    Log.d(TAG, "onSurfaceTextureAvailable: startRealPlay")
                }
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                Log.d(TAG, "onSurfaceTextureSizeChanged: ")
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                // Only a playing stream becomes STOPPING. A stream still LOADING, or one that
                // FAILED, is not restarted later.
                if (mPlayerStatus == PlayerStatus.SUCCESS) {
                    mPlayerStatus = PlayerStatus.STOPPING
                    mPlayer!!.stopPlay()//结束播放，关闭播放器
                    Log.d(TAG, "onSurfaceTextureDestroyed: stopPlay")
                }
                // Returning true lets the TextureView release a SurfaceTexture it really destroys.
                // onPause's manual call ignores the result, so the texture the view holds stays.
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

            }
        }
        // Setting the listener replaces any listener the TextureView had before.
        mPlayerTextureView!!.surfaceTextureListener = mSurfaceTextureListener
    }

    /**
     * 云通的竖屏显示
     */
    fun viewShowPortrait() {
        // Removing the pending hide task keeps it from firing after the bottom bar has already
        // been hidden.
        isPortrait = true
        mRightHideView?.viewYZShowPortrait()
        mBottomLayout?.visibility = View.GONE
        removeCallbacks(hideControlViewTask)
    }

    /**
     * 云通的横屏显示
     */
    fun viewShowLandscape() {
        isPortrait = false
        mRightHideView?.viewYZShowLandscape()
        // Landscape shows the bottom bar and schedules it to hide after HIDE_TIMEOUT_IN_MS, which
        // is 3000 ms.
        mBottomLayout?.visibility = View.VISIBLE
        postDelayed(hideControlViewTask, HIDE_TIMEOUT_IN_MS.toLong()) //两个值控制显示和隐藏控制栏的消失时间
    }


    /**
     * 萤石的竖屏显示
     */
    fun viewWYShowPortrait() {
        isPortrait = true
        mRightHideView?.viewWYShowPortrait()
        // Model 1 uses the auto-hiding bottom bar and model 2 uses the time bar. Any other model
        // changes only the right panel.
        when (playModel) {
            1 -> {//正常的回放
                mBottomLayout?.visibility = View.GONE
                removeCallbacks(hideControlViewTask)
            }
        //图标说明，悬空显示，时间永远不会隐藏，所以就不存在任何的竖屏隐藏问题
            2 -> {//萤石的回放 --- 用户需求的新的底部控制板
                mWyBottomTimeBar?.visibility = View.GONE
            }
        }
    }

    /**
     * 萤石的横屏显示
     */
    fun viewWYShowLandscape() {
        isPortrait = false
        mRightHideView?.viewWYShowLandscape()
        // Mirrors viewWYShowPortrait. Model 2's time bar is shown with no hide timer, while model
        // 1's bar hides after the timeout.
        when (playModel) {
            1 -> { //正常的回放
                mBottomLayout?.visibility = View.VISIBLE
                postDelayed(hideControlViewTask, HIDE_TIMEOUT_IN_MS.toLong())
            }
        //图标说明，悬空显示，时间永远不会隐藏，所以就不存在任何的竖屏隐藏问题
            2 -> {//萤石的回放 --- 用户需求的新的底部控制板
                mWyBottomTimeBar?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 供Activity使用的回调方法，旋转至竖屏
     */
    fun toPortrait() {
        mRightHideView?.toPortrait()
    }

    /**
     * A single handler serves this view's widgets and the clarity popup's two entries, which
     * initDefinitionPopWindow points here.
     */
    override fun onClick(v: View) {
        when (v.id) { //设备信息和视频主界面
            R.id.isc_ac_return//返回按钮
            -> {
                // In portrait, the back button finishes the page through the host. In landscape,
                // it calls the right panel's toPortrait instead of leaving.
                if (ScreenUtils.isPortrait()) {
                    listener?.onFinish()
                } else if (ScreenUtils.isLandscape()) {
                    mRightHideView?.toPortrait()
                }
            }
            R.id.isc_videoview_framelayout -> {
                // A tap on the video always toggles the right panel. It toggles the bottom bar
                // too, but only in landscape outside the back-view model.
                if (mRightHideView?.isVisible() == true) {
                    mRightHideView?.hide()
                } else {
                    mRightHideView?.show()
                }

                if (!isPortrait && !isBackViewModel) {
                    if (bottomControlLayoutIsVisible) {
                        bottomLayoutHide()
                    } else {
                        bottomLayoutShow()
                    }
                }

            }
            R.id.isc_bottom_control_button_volume -> executeSoundEvent()//声音设置的
            R.id.isc_bottom_control_text_clarity//底部的高清标清选框设置
            -> {
                initDefinitionPopWindow()
            }

            // Both the bottom label and the right panel are set so they show the same clarity.
            // Then the popup closes and the host switches the stream.
            R.id.isc_definition_hd//高清
            -> {
                mBottomClarityText?.text = "高清"
                mRightHideView?.setClarityText("高清")
                mPopWindow?.dismiss()
                listener?.setVideoHD()
            }
            R.id.isc_definition_sd//标清
            -> {

                mPopWindow?.dismiss()

                mBottomClarityText?.text = "标清"

                mRightHideView?.setClarityText("标清")

                listener?.setVideoSD()

            }
        }
    }

    /*高清标清选择对话框的构造*/
    private fun initDefinitionPopWindow() {
        // A new content view is inflated on every call, and its two entries are wired to onClick.
        mDefinitionView = ViewUtils.layoutId2View(R.layout.isc_layout_popwindow)
        val hd = mDefinitionView?.findViewById<TextView>(R.id.isc_definition_hd)
        val sd = mDefinitionView?.findViewById<TextView>(R.id.isc_definition_sd)

        hd?.setOnClickListener(this)
        sd?.setOnClickListener(this)

        // The popup is built once. Setting focusable to true, together with a background drawable
        // and outside touch, lets a tap outside dismiss it.
        if (mPopWindow == null) {//手动新建绑定布局，可以使工具类有限的构造去使用布局。

            mPopWindow = PopupWindow(mDefinitionView, ViewGroup.LayoutParams.WRAP_CONTENT, ConvertUtils.dp2px(70f), true)

            mPopWindow?.setBackgroundDrawable(BitmapDrawable())

            mPopWindow?.isOutsideTouchable = true

            mPopWindow?.width = ViewGroup.LayoutParams.WRAP_CONTENT

            mPopWindow?.height = ConvertUtils.dp2px(70f)

            mPopWindow?.contentView = mDefinitionView

        }

        // measure(0, 0) passes UNSPECIFIED specs, so measuredHeight is the content's natural
        // height, which is needed before the popup is shown.
        mDefinitionView?.measure(0, 0)

        val popupHeight = mDefinitionView?.measuredHeight


        val mDefinition = IntArray(2)

        mBottomClarityText?.getLocationOnScreen(mDefinition)

        if (mPopWindow != null) {
            mPopWindow?.setBackgroundDrawable(BitmapDrawable())
            mPopWindow?.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            // x is half the screen height, and y puts the popup's bottom edge at the clarity
            // label's top. A label top of 900 px and a popup height of 180 px give y = 720.
            mPopWindow?.showAtLocation(mBottomClarityText,
                    Gravity.NO_GRAVITY,
                    ScreenUtils.getScreenHeight() / 2,
                    mDefinition[1] - popupHeight!!)
        }
    }


    /* ****************************************************播放=============================================================**/

    /**
     * 获取截屏到本地路径
     *
     * @return
     */
    fun savePic2Local(id: String): String {
        // Capture happens only while playing. The path from MyUtils is stored first, so the caller
        // gets the same path the player writes to.
        if (mPlayerStatus == PlayerStatus.SUCCESS) {
            mLocalPicPath = MyUtils.saveImage2LocalPath(context, id)
            mPlayer!!.capturePicture(mLocalPicPath)
        }
        return mLocalPicPath
    }

    /**
     * 执行截屏操作
     */
    fun executeCaptureEvent() {
        if (mPlayerStatus != PlayerStatus.SUCCESS) {
            ToastUtils.showShort("没有视频在播放,抓拍失败")
            return
        }
        // The capture is written to a file first. It is decoded and copied into the album only if
        // capturePicture reports success.
        val path = MyUtils.getCaptureImagePath(context)
        // | 截屏操作
        if (mPlayer!!.capturePicture(path)) {
            ToastUtils.showShort("抓拍图片已保存到「我的相册」")
            ImageUtils.save2Album(ImageUtils.getBitmap(path), Bitmap.CompressFormat.JPEG)
        } else {
            ToastUtils.showShort("抓拍失败")
        }
    }

    /**
     * 执行录像操作
     */
    fun executeRecordEvent() {
        // Status gates only the start of a recording. A running recording can still be stopped
        // after playback has ended.
        if (mPlayerStatus != PlayerStatus.SUCCESS) {
            ToastUtils.showShort("没有视频在播放,录像开启失败")
            // No recording is tried; the listener unchecks the record buttons. A running recording
            // still stops below.
            if (!mRecording) {
                listener?.failRecord()
                return
            }
        }
        if (!mRecording) {

            //获取录制地址
            path = MyUtils.getLocalRecordPath(context)
            //开启录制操作
            if (mPlayer!!.startRecord(path)) {

                //认为开启成功。换一个按钮去显示
                ToastUtils.showShort("开始录像")

                // miss restarts from 0, so the displayed time and the 2100 cap both count from
                // this start.
                miss = 0

                //重置时间
                mTimeControlLayout?.visibility = View.VISIBLE
                mTimeControl?.start()
                mTimeControl?.base = SystemClock.elapsedRealtime() //进行UI初始化
                mRecording = true
                listener?.succRecord()
                Log.d(TAG, "executeRecordEvent: 当前本地录像路径===" + MessageFormat.format("当前本地录像路径: {0}", path))

            } else {

                ToastUtils.showShort("录像失败")

                mRecording = false
                listener?.failRecord()
            }

        } else {
            // Stopping hides and halts the timer, then stops the player's recording, then copies
            // the recorded file through MyUtils.copyFile.
            mTimeControlLayout?.visibility = View.GONE
            mTimeControl?.stop()
            mPlayer!!.stopRecord()
            ToastUtils.showShort("录像已保存到「我的相册」")

            mRecording = false

            //执行一个保存文件到相册的逻辑
            if (!StringUtils.isEmpty(path)) {
                val uri = MyUtils.copyFile(context, path)
                Log.d(TAG, "executeRecordEvent: insertVideo===$uri")
                // Clearing path keeps a later stop from copying the same file again.
                path = ""
            }
        }
    }


    /**
     * 执行声音操作
     */
    fun executeSoundEvent() {
        if (mPlayerStatus != PlayerStatus.SUCCESS) {
            ToastUtils.showShort("没有视频在播放")
        }
        // The sound flag and both icons change only when enableSound returns true, so a refused
        // call leaves the UI as it was.
        if (!mSoundOpen) {
            if (mPlayer!!.enableSound(true)) {


                mSoundOpen = true

                mRightHideView?.setVolumeViewCheck(true)

                mBottomVolume?.setImageDrawable(ResourceUtils.getDrawable(R.drawable.isc_volumn_check))
            }
        } else {
            if (mPlayer!!.enableSound(false)) {

                mSoundOpen = false

                mRightHideView?.setVolumeViewCheck(false)

                mBottomVolume?.setImageDrawable(ResourceUtils.getDrawable(R.drawable.isc_mute))
            }
        }
    }

    //////////////////////开始播放的一些相关的公共方法////////

    /**
     * 重置清晰度文本为高清
     */
    fun resetClarityText() {
        // Only the two labels are reset here; the host's stream quality is not touched.
        mBottomClarityText?.text = "高清"
        mRightHideView?.setClarityText("高清")
    }

    /**
     * 播放状态的回调
     *
     * @param status
     * @param errorCode
     */
    private fun onPlayerViewStatus(status: HikVideoPlayerCallback.Status, errorCode: Int) {
        // Player callbacks arrive off the UI thread, so all of this method's view and status
        // updates are posted to the main thread. The progress bar is hidden for any status.
        ThreadUtils.runOnUiThread {
            mProgressBar?.visibility = View.GONE
            when (status) {
                HikVideoPlayerCallback.Status.SUCCESS //动画和界面的相关显示操作
                -> {
                    //播放成功后的UI相关的需要发生改变的参数都在这里设置
                    mPlayerStatus = PlayerStatus.SUCCESS
                    mPlayHintText?.visibility = View.GONE

                    mPlayerTextureView?.keepScreenOn = true

                    //抓拍保存到本地
                    savePic2Local(mId)

                    if (playModel == 2) {
                        //通知回放监听播放成功
                        backListener?.backPlaySucc()
                    }

                    // Forcing the flag to false before executeSoundEvent makes it turn sound on
                    // for each new stream, matching the checked volume icon set in initPlayStatus.
                    mSoundOpen = false
                    executeSoundEvent()
                }
                HikVideoPlayerCallback.Status.FAILED -> {
                    //播放失败问题...
                    mPlayerStatus = PlayerStatus.FAILED
                    mPlayHintText?.visibility = View.VISIBLE

                    if (playModel == 2) {
                        mPlayHintText?.text = "暂无视频，请重试"
                        //萤石云的预览回放方式和云通的不一样
                    } else {
                        // The error code is shown in hex. Code 23 prints as 17, and a negative
                        // code prints as eight hex digits in two's complement.
                        mPlayHintText?.text = MessageFormat.format("预览失败，错误码：{0}", Integer.toHexString(errorCode))
                    }

                }
                HikVideoPlayerCallback.Status.EXCEPTION -> {
                    mPlayerStatus = PlayerStatus.EXCEPTION
                    // An exception stops the player here. Because the status is EXCEPTION rather
                    // than SUCCESS, a later loss of the surface does not mark it STOPPING.
                    mPlayer!!.stopPlay() //结束播放，关闭播放器
                    mPlayHintText?.visibility = View.VISIBLE
                    mPlayHintText?.text =
                            MessageFormat.format("取流发生异常，错误码：{0}", Integer.toHexString(errorCode))
                }
                HikVideoPlayerCallback.Status.FINISH -> {
                    mPlayerStatus = PlayerStatus.FINISH
                    // FINISH only records the status and shows a toast. The hint text and the
                    // surface stay as they were.
                    ToastUtils.showShort("没有录像片段了")
                }
                else -> {

                }
            }
        }
    }

    /**
     * Lets the host show its own message. The player is stopped only if it was playing.
     */
    fun showError(errorText: String) {
        mProgressBar?.visibility = View.GONE
        mPlayHintText?.visibility = View.VISIBLE
        mPlayHintText?.text = errorText
        if (playStatus) {
            mPlayer?.stopPlay()
        }
    }


    /**
     * 开始云通的真实播放
     *
     * @param uri
     */
    fun startRealPlay(uri: String, resourceId: String) {
        Log.d(TAG, "startRealPlay: 播放链接为===$uri----播放ID为===$resourceId")
        // Saving the uri and id first lets the surface callbacks restart this stream after a
        // lifecycle stop.
        mUri = uri
        mId = resourceId

        // Must run on the UI thread while the TextureView's surface exists. It binds the surface
        // with !! and sets the status to LOADING before the background start.
        initPlayStatus()

        // The blocking start runs on ThreadUtils' single-thread pool, so starts, seeks and talk
        // requests run one at a time in the order queued. The task object also acts as the player
        // callback.
        ThreadUtils.executeBySingle(object : ThreadUtils.SimpleTask<Void>(), HikVideoPlayerCallback {

            override fun doInBackground(): Void? {
                // A start that fails at once gets no callback, so the task reports FAILED itself
                // with the player's last error.
                if (!mPlayer!!.startRealPlay(uri, this)) {
                    onPlayerStatus(HikVideoPlayerCallback.Status.FAILED, mPlayer!!.lastError)
                }
                return null
            }

            override fun onPlayerStatus(status: HikVideoPlayerCallback.Status, errorCode: Int) {
                onPlayerViewStatus(status, errorCode)
            }

            override fun onSuccess(result: Void?) {

            }

        })
    }

    /**
     * 公共：初始化播放状态
     */
    private fun initPlayStatus() {
        // Volume is shown as on because onPlayerViewStatus turns sound on once the stream
        // succeeds.
        mRightHideView?.setVolumeViewCheck(true)

        mBottomVolume?.setImageDrawable(ResourceUtils.getDrawable(R.drawable.isc_volumn_check))

        mPlayerStatus = PlayerStatus.LOADING

        mProgressBar?.visibility = View.VISIBLE

        mPlayHintText?.visibility = View.GONE

        mWyBackImg?.visibility = View.GONE

        mPlayer!!.setSurfaceTexture(mPlayerTextureView!!.surfaceTexture!!)
    }

    /**
     * 回放模式下，设置进度条里面的图标改变
     */
    fun setBackNoChoose() {
        // Back view: shows the no-selection image in place of the loading spinner.
        mWyBackImg?.let {
            mWyBackImg!!.visibility = View.VISIBLE
        }

        if (mProgressBar != null) {
            mProgressBar!!.visibility = View.GONE
        }
    }


    /**
     * 回放模式下，设置无信号
     */
    fun setHintText(errorText: String) {
        // Shows the given text in place of both the no-selection image and the spinner.
        if (mPlayHintText != null) {
            mPlayHintText!!.visibility = View.VISIBLE
        }
        if (mWyBackImg != null) {
            mWyBackImg!!.visibility = View.GONE
        }
        if (mPlayHintText != null) {
            mPlayHintText!!.text = errorText
        }
        if (mProgressBar != null) {
            mProgressBar!!.visibility = View.GONE
        }
    }

    /**
     * 开始播放录像回放,使用TextureView
     */
    fun startPlayback(uri: String?, startTime: String, stopTime: String, resourceId: String) {
        Log.d("print", "startPlayback: 开始播放")
        mId = resourceId
        // A start that arrives while another is LOADING is dropped. mId has already been replaced
        // at this point, so the next snapshot uses the new id.
        if (mPlayerStatus == PlayerStatus.LOADING) {
            Log.d("print", "startRealPlay: 加载中，请稍后重试")
            return
        }
        mUri = uri.orEmpty()
        mBeginTime = startTime
        mEndTime = stopTime
        initPlayStatus()
        mPlayer!!.setSurfaceTexture(mPlayerTextureView!!.surfaceTexture!!)
        ThreadUtils.executeBySingle(object : ThreadUtils.SimpleTask<Void>(), HikVideoPlayerCallback {
            override fun doInBackground(): Void? {
                if (mPlayer != null) {
                    // uri must be non-null, because the background call asserts it.
                    if (!mPlayer!!.startPlayback(uri!!, startTime, stopTime, this)) {
                        onPlayerStatus(HikVideoPlayerCallback.Status.FAILED, mPlayer!!.lastError)
                    }
                }
                return null
            }

            override fun onPlayerStatus(status: HikVideoPlayerCallback.Status, errorCode: Int) {
                onPlayerViewStatus(status, errorCode)
            }

            override fun onSuccess(result: Void?) {

            }

        })
    }

    /**
     * 恢复播放
     */
    fun resumePlay() {
        // Pause and resume act only while the status is SUCCESS. The pause button's check changes
        // only when the player accepts the request.
        if (mPlayerStatus != PlayerStatus.SUCCESS) {
            ToastUtils.showShort("没有视频在播放")
        } else if (mPlayer!!.resume()) {
            mRightHideView?.setSuspendViewCheck(false)
            ToastUtils.showShort("恢复播放")
        }
    }

    /**
     * 暂停播放
     */
    fun pausePlay() {
        if (mPlayerStatus != PlayerStatus.SUCCESS) {
            ToastUtils.showShort("没有视频在播放")
        } else if (mPlayer!!.pause()) {
            mRightHideView?.setSuspendViewCheck(true)
            ToastUtils.showShort("暂停播放")
        }
    }

    /**
     * 初始化暂停按钮是否被选中(文本不用初始化)
     */
    fun initSuspendViewCheck() {
        mRightHideView?.setSuspendViewCheck(false)
    }

    /**
     * 拖动回放
     *
     * @param osdTime
     */
    fun seekAbsPlayback(osdTime: String) {
        // The status is not changed here. The spinner shows until onPlayerViewStatus hides it on
        // the next callback.
        if (mProgressBar != null) {
            mProgressBar!!.visibility = View.VISIBLE
        }
        ThreadUtils.executeBySingle(object : ThreadUtils.SimpleTask<Void>(), HikVideoPlayerCallback {
            override fun doInBackground(): Void? {
                if (!mPlayer!!.seekAbsPlayback(osdTime, this)) {
                    onPlayerStatus(HikVideoPlayerCallback.Status.FAILED, mPlayer!!.lastError)
                }
                return null
            }

            override fun onPlayerStatus(status: HikVideoPlayerCallback.Status, errorCode: Int) {
                onPlayerViewStatus(status, errorCode)
            }

            override fun onSuccess(result: Void?) {

            }

        })
    }

    /**
     * 获取当前拖动条所处时间
     */
    val OSDTime: Long
        get() = mPlayer!!.osdTime

    /**
     * 开启对讲操作
     *
     * @param mVoiceUri
     */
    fun startVoiceTalk(mVoiceUri: String) {
        // Talk time uses the same miss counter as recording, so it is reset here too. Status is
        // LOADING until onTalkStatus sets it; a failed talk restores the status from before.
        miss = 0
        mStatusBeforeTalk = mPlayerStatus
        mPlayerStatus = PlayerStatus.LOADING
        // Speakerphone is switched on if it was off, so talk audio plays through the speaker.
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        if (audioManager != null && !audioManager.isSpeakerphoneOn) {
            audioManager.isSpeakerphoneOn = true
        }
        if (mProgressBar != null) {
            mProgressBar!!.visibility = View.GONE
        }
        if (mPlayHintText != null) {
            mPlayHintText!!.visibility = View.GONE
        }
        ThreadUtils.executeBySingle(object : ThreadUtils.SimpleTask<Void>() {
            override fun doInBackground(): Void? {
                // This view is the talk callback. On success the task itself reports SUCCESS with
                // -1; a failed start reports FAILED with the player's last error.
                if (mPlayer!!.startVoiceTalk(mVoiceUri, this@IscPlayVideoView)) {
                    onTalkStatus(HikVideoPlayerCallback.Status.SUCCESS, -1)
                } else {
                    onTalkStatus(HikVideoPlayerCallback.Status.FAILED, mPlayer!!.lastError)
                }
                return null
            }

            override fun onSuccess(result: Void?) {

            }

        })
    }

    /**
     * 对讲回调
     *
     * @param status
     * @param errorCode
     */
    override fun onTalkStatus(status: HikVideoPlayerCallback.Status, errorCode: Int) {
        ThreadUtils.runOnUiThread {
            if (mProgressBar != null) {
                mProgressBar!!.visibility = View.GONE
            }
            when (status) {
                HikVideoPlayerCallback.Status.SUCCESS -> {
                    mPlayerStatus = PlayerStatus.SUCCESS
                    startVoiceTalkLayout()
                }
                HikVideoPlayerCallback.Status.FAILED -> {
                    stopVoiceTalkLayout()
                    mPlayerStatus = mStatusBeforeTalk
                    ToastUtils.showShort(MessageFormat.format("开启对讲失败，错误码：{0}", Integer.toHexString(errorCode)))
                }
                HikVideoPlayerCallback.Status.EXCEPTION -> {
                    stopVoiceTalkLayout()
                    mPlayerStatus = mStatusBeforeTalk
                    // An exception also stops the talk session in the player, which a plain
                    // failure does not do.
                    mPlayer!!.stopVoiceTalk() //结束播放，关闭播放器
                    mPlayHintText?.visibility = View.VISIBLE
                    mPlayHintText?.text =
                            MessageFormat.format("对讲发生异常，错误码：{0}", Integer.toHexString(errorCode))
                }
                else -> {

                }
            }
        }
    }

    /**
     * Hides the talk UI and notifies the host through failTalk, then stops the talk in the player.
     */
    fun stopVoiceTalk() {
        stopVoiceTalkLayout()
        mPlayer!!.stopVoiceTalk()
    }

    /**
     * 关闭对讲布局操作
     */
    fun stopVoiceTalkLayout() {
        mGifImageView?.pause()
        mTimeControl?.stop()
        mIntercomLayout?.visibility = View.GONE
        mTimeControlLayout?.visibility = View.GONE
        // failTalk is sent on every close, whether the talk failed or the user ended it.
        listener?.failTalk()
    }

    /**
     * 开启对讲布局操作
     */
    fun startVoiceTalkLayout() {
        // The talk layouts take this view's own visibility, and the GIF and the timer restart from
        // now.
        mIntercomLayout?.visibility = visibility
        mTimeControlLayout?.visibility = visibility
        mGifImageView?.play()
        mTimeControl?.base = SystemClock.elapsedRealtime()
        mTimeControl?.start()
        listener?.succTalk()
    }

    /**
     * 操作原有的几个控制按钮
     */
    fun setOtherViewClickable(canClick: Boolean, isClickIntercom: Boolean) {
        // Enables every control, or disables the clarity label plus either the intercom-side or
        // the video-side controls, as picked by isClickIntercom.
        if (canClick) {
            mBottomClarityText?.isClickable = true
            mRightHideView?.setViewTrueClickable()
        } else {

            mBottomClarityText?.isClickable = false

            if (isClickIntercom) {
                mRightHideView?.setIntercomViewFalseClickable()
            } else {
                mRightHideView?.setVideoViewFalseClickable()
            }
        }

    }

    fun setRightViewIntercomCheck(check: Boolean) {
        mRightHideView?.setIntercomCheck(check)
    }

    fun setRightViewVideoCheck(check: Boolean) {
        mRightHideView?.setVideoCheck(check)
    }

    /**
     * 云通底部监听
     */
    interface IscPlayVideoListener {

        /**
         * Host callbacks for the live-view controls. Clarity calls come from the right panel and
         * the popup, and the start/end calls come from the right panel. succRecord and failRecord
         * come from executeRecordEvent, succTalk and failTalk from the talk layout methods, and
         * onFinish from the back button in portrait.
         */
        fun setVideoHD()

        fun setVideoSD()

        fun startVideo()

        fun endVideo()

        fun startIntercom()

        fun endIntercom()

        fun succRecord()

        fun failRecord()

        fun succTalk()

        fun failTalk()

        fun onFinish()

    }

    /**
     * 萤石底部监听
     */
    interface IscPlayBackListener {

        fun backViewDestroy()

        /**
         * backPlaySucc fires on each successful start in model 2. suspend and reportWarning are
         * forwarded from the right panel.
         */
        fun backPlaySucc()

        fun suspend()

        fun reportWarning()
    }

    /**
     * Passing null turns the callbacks off, since each call goes through ?.
     */
    fun setIscPlayVideoListener(listener: IscPlayVideoListener?) {
        this.listener = listener
    }

    fun setIscPlayBackListener(listener: IscPlayBackListener?) {
        this.backListener = listener
    }

    /**
     * Bottom Control Layout
     */
    private fun bottomLayoutShow() {

        // The early return keeps a second show from posting another hide task or restarting the
        // animation.
        if (bottomControlLayoutIsVisible) {
            return
        }

        mBottomLayout?.visibility = View.VISIBLE

        // Slides up into place over 400 ms, starting one bar height below (see
        // moveToViewLocation).
        mBottomLayout?.animation = moveToViewLocation()

        postDelayed(hideControlViewTask, HIDE_TIMEOUT_IN_MS.toLong())
    }

    private val isBackViewModel: Boolean
        get() = playModel == 2

    /**
     * True only when the bar exists and is VISIBLE. INVISIBLE counts as hidden.
     */
    private val bottomControlLayoutIsVisible: Boolean
        get() = !(mBottomLayout == null || mBottomLayout!!.visibility != View.VISIBLE)

    private fun bottomLayoutHide() {

        if (!bottomControlLayoutIsVisible) {
            return
        }

        // The clarity popup is anchored to the bar, so it is closed along with it.
        if (mPopWindow != null && mPopWindow!!.isShowing) {
            mPopWindow?.dismiss()
        }

        // Attached before GONE, so the slide-down still plays.
        mBottomLayout?.animation = moveToViewBottom()

        mBottomLayout?.visibility = View.GONE

        // Cancelling the timer also covers hides caused by a tap before the timeout.
        removeCallbacks(hideControlViewTask)
    }

    /**
     * Removing and then posting keeps exactly one hide pending, and restarts the 3000 ms
     * countdown.
     */
    private fun resetHideTask() {
        removeCallbacks(hideControlViewTask)
        postDelayed(hideControlViewTask, HIDE_TIMEOUT_IN_MS.toLong())
    }

    private fun moveToViewLocation(): TranslateAnimation {
        // Y goes from 1 to 0 of the bar's own height. The bar starts one bar height below its
        // place and decelerates into position.
        val mHiddenAction = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f)
        mHiddenAction.interpolator = DecelerateInterpolator()
        mHiddenAction.duration = 400

        return mHiddenAction
    }

    private fun moveToViewBottom(): TranslateAnimation {
        // The reverse of moveToViewLocation: the bar moves from its place down by its own height.
        val mHiddenAction = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f)
        mHiddenAction.interpolator = DecelerateInterpolator()
        mHiddenAction.duration = 400

        return mHiddenAction
    }

}
