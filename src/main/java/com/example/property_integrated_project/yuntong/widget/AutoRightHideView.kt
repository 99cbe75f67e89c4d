/*
 * Builds a control strip for the right edge of a video player. It forwards button taps and check
 * changes to two optional listener interfaces, and it lets the host choose which buttons show for
 * portrait or landscape and for play model 1 or 2. One shared Runnable controls when the strip
 * hides: construction, show(), the screen button and closing the definition popup post it for 3000
 * ms, while hide(), opening the popup and detaching remove it. show() slides the strip in from its
 * own right edge and hide() slides it out. The definition popup is built on first use and placed
 * to the left of the clarity label.
 */
package com.example.property_integrated_project.yuntong.widget

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ResourceUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ViewUtils
import com.example.property_integrated_project.R
import com.example.property_integrated_project.yuntong.utils.MyUtils

/**
 * Registers itself as the click listener for the plain buttons and the popup choices, and as the
 * checked-change listener for the video and intercom check boxes, so the dispatch below keys
 * everything on view id.
 */
class AutoRightHideView : LinearLayout, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private var mVolumeButton: ImageButton? = null
    private var mScreenButton: ImageButton? = null
    private var mSnapButton: ImageButton? = null
    private var mClarityTextView: TextView? = null
    /**
     * Created once, on the first clarity tap, and reused; its dismiss listener restarts the hide
     * timer.
     */
    private var mPopWindow: PopupWindow? = null
    /**
     * Replaced by a freshly inflated popup layout on every clarity tap.
     */
    private var mDefinitionView: View? = null
    private var mVideoButton: CenterCheckBox? = null
    private var mIntercomButton: CenterCheckBox? = null
    //网眼的部分
    private var mWyWarningButton: ImageButton? = null
    private var mWyStopButton: ImageButton? = null
    private var mWyVolumeButton: ImageButton? = null
    /**
     * Stays 0 until setViewModel is called; the viewWY methods change nothing for any value other
     * than 1 or 2.
     */
    private var playModel = 0


    private var listener: IscRightControlListener? = null
    private var wyListener: IscWyRightControlListener? = null
    /**
     * Kept as a single instance because removeCallbacks matches by identity, and a new lambda at
     * each call could never be cancelled.
     */
    private val hideControlViewTask = Runnable { hide() }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?=null, defStyleAttr:Int=0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }



    private fun initView() {
        // Inflates into this view, so every findViewById below searches the strip's own children.
        LinearLayout.inflate(context, R.layout.isc_right_layout, this)
        mClarityTextView =
            findViewById<View>(R.id.isc_right_control_text_clarity) as TextView?
        mVolumeButton =
            findViewById<View>(R.id.isc_right_control_button_volume) as ImageButton?
        mScreenButton =
            findViewById<View>(R.id.isc_right_control_button_screen) as ImageButton?
        mSnapButton = findViewById<View>(R.id.isc_right_control_button_snap) as ImageButton?
        mVideoButton =
            findViewById<View>(R.id.isc_right_control_button_get_video) as CenterCheckBox?
        mIntercomButton =
            findViewById<View>(R.id.isc_right_control_button_intercom) as CenterCheckBox?
//网眼的
        mWyWarningButton = findViewById<View>(R.id.isc_right_control_button_warning) as ImageButton?
        mWyStopButton = findViewById<View>(R.id.isc_right_control_button_stop) as ImageButton?
        mWyVolumeButton = findViewById<View>(R.id.isc_right_control_wy_volume) as ImageButton?
        mClarityTextView?.setOnClickListener(this)
        mVolumeButton?.setOnClickListener(this)
        mScreenButton?.setOnClickListener(this)
        mSnapButton?.setOnClickListener(this)
       //网眼的
        mWyWarningButton?.setOnClickListener(this)
        mWyStopButton?.setOnClickListener(this)
        mWyVolumeButton?.setOnClickListener(this)

        mIntercomButton?.setOnCheckedChangeListener(this)
        mVideoButton?.setOnCheckedChangeListener(this)
        // Starts the first auto-hide countdown, so a new strip hides itself after 3000 ms unless
        // something resets the timer.
        postDelayed(hideControlViewTask, HIDE_TIMEOUT_IN_MS.toLong())
    }

    /**
     * 记录设备类型，类型为2时隐藏清晰度按钮
     */
    fun setViewModel(playModel:Int){
        this.playModel = playModel
        // Nothing here shows the label again for other models; later, only viewYZShowPortrait and
        // viewWYShowPortrait in model 1 set it VISIBLE.
        if(playModel==2){
        mClarityTextView?.visibility = View.GONE}

    }

    /****
     * 音量按钮的图标（含网眼的音量按钮）
     * ***/
    fun setVolumeViewCheck(check:Boolean){
       // Sets both volume buttons together so the two variants always show the same state: true
       // shows the isc_volumn_check drawable and false shows the mute drawable.
       if(check){
           mVolumeButton?.setImageDrawable(ResourceUtils.getDrawable(R.drawable.isc_volumn_check))
           mWyVolumeButton?.setImageDrawable(ResourceUtils.getDrawable(R.drawable.isc_volumn_check))
        }else{
           mVolumeButton?.setImageDrawable(ResourceUtils.getDrawable(R.drawable.isc_mute))
           mWyVolumeButton?.setImageDrawable(ResourceUtils.getDrawable(R.drawable.isc_mute))
       }
    }


    //网眼的停止
    fun setSuspendViewCheck(check: Boolean){
        // true shows the play icon on the stop button and false shows the stop icon.
        if(check){
            mWyStopButton?.setImageResource(R.drawable.isc_wy_icon_right_play)
        }else{
            mWyStopButton?.setImageResource(R.drawable.isc_wy_icon_right_stop)
        }

    }
    fun resetClarityText() {
        // Uses the same label the HD choice writes in onClick.
        mClarityTextView?.text = "高清"
    }
    fun setClarityText(rightText:String) {
        mClarityTextView?.text = rightText
    }

    fun isVisible(): Boolean {
        // Only VISIBLE counts, so an INVISIBLE strip is treated as hidden and show() would still
        // run.
        return visibility == View.VISIBLE
    }

    /****
     * 竖屏模式下的云通界面
     * */
    fun viewYZShowPortrait() {
        // Touches none of the Wy buttons, which keep whatever visibility they had before.
        mClarityTextView?.visibility = View.VISIBLE
        mVolumeButton?.visibility = View.VISIBLE
        mScreenButton?.visibility = View.VISIBLE
        mSnapButton?.visibility = View.GONE
        mVideoButton?.visibility = View.GONE
        mIntercomButton?.visibility = View.GONE
    }

    //横屏模式下
    fun viewYZShowLandscape() {
        // Swaps the portrait set for snap, video and intercom; the Wy buttons are left as they
        // are.
        mClarityTextView?.visibility = View.GONE
        mVolumeButton?.visibility = View.GONE
        mScreenButton?.visibility = View.GONE
        mSnapButton?.visibility = View.VISIBLE
        mVideoButton?.visibility = View.VISIBLE
        mIntercomButton?.visibility = View.VISIBLE
    }


    /****
     * 竖屏模式下网眼的页面
     * */
    fun viewWYShowPortrait(){
        // Model 1 shows the clarity label, volume and screen buttons and hides the capture
        // controls.
        when(playModel){
            1->{
                mClarityTextView?.visibility = View.VISIBLE
                mVolumeButton?.visibility = View.VISIBLE
                mScreenButton?.visibility = View.VISIBLE
                //网眼的
                mWyWarningButton?.visibility = View.GONE
                mSnapButton?.visibility = View.GONE
                mVideoButton?.visibility = View.GONE
                mIntercomButton?.visibility = View.GONE
            }
            // Model 2 leaves the clarity label alone, so after setViewModel(2) it stays GONE.
            2->{
                mVolumeButton?.visibility = View.VISIBLE
                mScreenButton?.visibility = View.VISIBLE
                //网眼的
                mWyWarningButton?.visibility = View.GONE
                mSnapButton?.visibility = View.GONE
                mWyStopButton?.visibility = View.GONE
                mWyVolumeButton?.visibility = View.GONE
            }
        }


    }   /****
     * 横屏模式下网眼的页面
     * */
    fun viewWYShowLandscape(){
        // In landscape, model 1 shows warning, snap, video and intercom, while model 2 shows
        // warning, snap, stop and the Wy volume button.
        when(playModel){
            1->{
                mClarityTextView?.visibility = View.GONE
                mVolumeButton?.visibility = View.GONE
                mScreenButton?.visibility = View.GONE
                //网眼的
                mWyWarningButton?.visibility = View.VISIBLE
                mSnapButton?.visibility = View.VISIBLE
                mVideoButton?.visibility = View.VISIBLE
                mIntercomButton?.visibility = View.VISIBLE
            }
            2->{
                mVolumeButton?.visibility = View.GONE
                mScreenButton?.visibility = View.GONE
                //网眼的
                mWyWarningButton?.visibility = View.VISIBLE
                mSnapButton?.visibility = View.VISIBLE
                mWyStopButton?.visibility = View.VISIBLE
                mWyVolumeButton?.visibility = View.VISIBLE
            }

        }


    }

    fun show() {
        // The early return also avoids re-running the slide-in animation on a strip that is
        // already shown.
        if (isVisible()) {
            return
        }
        visibility = VISIBLE
        animation = moveToViewLocation()
        // Posts without removing first; resetHideTask is the variant that cancels before posting.
        postDelayed(hideControlViewTask, HIDE_TIMEOUT_IN_MS.toLong())
    }

    fun hide() {
        if (!isVisible()) {
            return
        }
        // The slide-out is attached first: a view that goes GONE with an animation is still drawn
        // until the animation ends.
        animation = moveToViewRight()
        visibility = GONE
        // Cancels any countdown still pending, so a later show() begins a fresh one.
        removeCallbacks(hideControlViewTask)
    }

    private fun resetHideTask() {
        // Removing before posting restarts the timer, so each call gives the strip a full 3000 ms.
        this.removeCallbacks(hideControlViewTask)
        postDelayed(hideControlViewTask, HIDE_TIMEOUT_IN_MS.toLong())
    }

    private fun moveToViewLocation(): TranslateAnimation {
        // The X offset runs from 1.0 to 0 of the strip's own width, so the strip enters from just
        // off its right edge; Y stays fixed, and the slide takes 400 ms with deceleration.
        val animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f
        )
        animation.interpolator = DecelerateInterpolator()
        animation.setDuration(400)
        return animation
    }

    private fun moveToViewRight(): TranslateAnimation {
        // Mirror of moveToViewLocation: the X offset runs from 0 to 1.0 of its own width, moving
        // the strip right until it has left its place.
        val animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f
        )
        animation.interpolator = DecelerateInterpolator()
        animation.setDuration(400)
        return animation
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Closes the definition popup so its window does not outlive the view, then stops the
        // delayed hide (which closing it schedules) from running on a view no longer attached.
        mPopWindow?.dismiss()
        removeCallbacks(hideControlViewTask)
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.isc_right_control_text_clarity -> {
                // The pending hide is cancelled while the definition popup is open, so the strip
                // does not vanish under it; closing the popup schedules it again.
                removeCallbacks(hideControlViewTask)
                initDefinitionPopWindow()
            }
            R.id.isc_right_control_button_screen -> {
                // If ScreenUtils reports neither orientation, the orientation stays as it is, but
                // the timer is still reset.
                if (ScreenUtils.isPortrait()) {
                    toLandscape()
                } else if (ScreenUtils.isLandscape()) {
                    toPortrait()
                }
                resetHideTask()
            }
            // The Wy volume button below calls the same cutVolume, so both volume buttons do one
            // action.
            R.id.isc_right_control_button_volume -> listener?.cutVolume()
            R.id.isc_right_control_button_snap -> listener?.snapPic()
            R.id.isc_definition_hd -> {
                // Here the text is set before dismiss; for SD, dismiss runs first. In both cases
                // the dismiss listener restarts the hide timer.
                mClarityTextView?.text = "高清"
                mPopWindow?.dismiss()
                listener?.setVideoHD()

            }
            R.id.isc_definition_sd -> {
                mPopWindow?.dismiss()
                mClarityTextView?.text = "标清"
                listener?.setVideoSD()

            }
//            网眼的音量、停止和警报
            R.id.isc_right_control_wy_volume->{
                // Stop and warning go to wyListener, not listener; if no Wy listener is set, they
                // do nothing.
                listener?.cutVolume()
            }
            R.id.isc_right_control_button_stop->{
                wyListener?.suspend()
            }
            R.id.isc_right_control_button_warning ->{
                wyListener?.reportWarning()
            }
            else -> {}
        }
    }

    private fun initDefinitionPopWindow() {
        // Inflated anew on every open, and both choices are wired back to this view's onClick.
        mDefinitionView = ViewUtils.layoutId2View(R.layout.isc_layout_popwindow)
        val hd = mDefinitionView?.findViewById(R.id.isc_definition_hd) as TextView?
        val sd = mDefinitionView?.findViewById(R.id.isc_definition_sd) as TextView?
        hd?.setOnClickListener(this)
        sd?.setOnClickListener(this)
        // The fourth constructor argument makes the popup focusable; outside touch is turned on,
        // so a tap outside dismisses it and fires the dismiss listener.
        if (mPopWindow == null) {
            mPopWindow = PopupWindow( mDefinitionView,
                LayoutParams.WRAP_CONTENT, ConvertUtils.dp2px(70f),true  )
//            设置PopupWindow的背景
            mPopWindow?.setBackgroundDrawable(BitmapDrawable())
//            设置PopupWindow是否能响应外部点击
            mPopWindow?.isOutsideTouchable=true
            mPopWindow?.width=LayoutParams.WRAP_CONTENT
            mPopWindow?.height=ConvertUtils.dp2px(70f)
            mPopWindow?.contentView=mDefinitionView
            mPopWindow?.setOnDismissListener { resetHideTask() }
        }
        // Measuring with 0, 0 means an unspecified size, which gives the content's natural width
        // before it is shown.
        mDefinitionView?.measure(0, 0)
        val popwidth = mDefinitionView?.measuredWidth
        val posion= IntArray(2)
        mClarityTextView?.getLocationOnScreen(posion)
        // Right-aligns the popup 8 dp left of the label; for example, with the label at x=900, a
        // popup 200 px wide and 8 dp = 24 px, the popup starts at x=676.
        val xx = posion[0] - popwidth!! - ConvertUtils.dp2px(8f)
        // Places the popup 30 dp below the label's top edge in screen coordinates.
        val yy = posion[1] + ConvertUtils.dp2px(30f)
        mPopWindow?.showAtLocation(mClarityTextView, Gravity.NO_GRAVITY,
            xx,yy);

    }

    fun toPortrait() {
        // Sets the activity returned by MyUtils.getActivity for this view to portrait and switches
        // the screen button to the maximize icon; toLandscape sets landscape and switches it to
        // the minimize icon.
        MyUtils.getActivity(this).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        mScreenButton?.setImageResource(R.drawable.isc_maximum_white_nor_24)
    }

    private fun toLandscape() {
        MyUtils.getActivity(this).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        mScreenButton?.setImageResource(R.drawable.isc_minimum_white_nor_24)
    }

/***
 * 这个地方把点击键disable了viewTrue是相反的操作
 * ***/
    fun setIntercomViewFalseClickable(){
        // Leaves the intercom and volume buttons clickable, so the user can still end the
        // intercom.
        mClarityTextView?.isClickable=false
        mScreenButton?.isClickable=false
        mSnapButton?.isClickable=false
        mVideoButton?.isClickable=false
    }
    fun setVideoViewFalseClickable(){
        // Same as above but keeps the video check box clickable instead of intercom.
        mClarityTextView?.isClickable=false
        mScreenButton?.isClickable=false
        mSnapButton?.isClickable=false
        mIntercomButton?.isClickable=false
    }
    fun setViewTrueClickable(){
        // Restores all five controls the two methods above disable; neither side ever touches the
        // volume buttons.
        mClarityTextView?.isClickable=true
        mScreenButton?.isClickable=true
        mSnapButton?.isClickable=true
        mVideoButton?.isClickable=true
        mIntercomButton?.isClickable=true
    }
    fun setIntercomCheck(isCheck:Boolean){
        // Changes the check box state from code, for example to match the real intercom state.
        mIntercomButton?.isChecked=isCheck
    }
    fun setVideoCheck(isCheck:Boolean){
        mVideoButton?.isChecked=isCheck
    }


    /**
     * Passing null detaches the listener; every callback site checks for null, so the buttons then
     * do nothing.
     */
    fun setRightControlListener(listener: IscRightControlListener?) {
        this.listener = listener
    }
    fun setWyRightControlListener(listener: IscWyRightControlListener?) {
        this.wyListener = listener
    }

    /**
     * Start and end pairs come from the two check boxes, and the rest come from button or popup
     * taps in onClick.
     */
    interface IscRightControlListener {
        fun startIntercom()
        fun endIntercom()
        fun startVideo()
        fun endVideo()
        fun snapPic()
        fun cutVolume()
        fun setVideoHD()
        fun setVideoSD()
    }
    /**
     * suspend is called by the stop button and reportWarning by the warning button.
     */
    interface IscWyRightControlListener{
        fun suspend()
        fun reportWarning()
    }

    companion object {
        /**
         * Used as the auto-hide delay in milliseconds.
         */
        private const val HIDE_TIMEOUT_IN_MS = 3000
    }

    override fun onCheckedChanged(checkButton: CompoundButton?, check: Boolean) {
        when (checkButton?.id) {
            // A checked state calls the start method and an unchecked state calls the matching end
            // method, whether the change came from a tap or from setVideoCheck or
            // setIntercomCheck.
            R.id.isc_right_control_button_get_video -> if (check) {
                listener?.startVideo()
            } else{
                listener?.endVideo()
            }
            R.id.isc_right_control_button_intercom -> if (check) {
                listener?.startIntercom()
            } else {
                listener?.endIntercom()
            }
        }
    }
}
