/*
 * Shows a two-hour window centred on mCurrentTime, and every position comes from xOf, which
 * converts a time to pixels using millisPerPixel. Playback feeds setCurrentTime, and
 * addFileInfoList replaces the recorded ranges with start and end millisecond pairs. A drag moves
 * mCurrentTime itself while mMoving blocks playback updates, and releasing it reports the time
 * through onTimePickedCallback.
 */
package com.example.property_integrated_project.yuntong.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SizeUtils
import com.example.property_integrated_project.R
import com.example.property_integrated_project.yuntong.utils.CalendarUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 回放时间轴：中线是当前时间，蓝色是有录像的时段。左右拖动改变时间，松手时回调选中的时间。
 * 整条宽度代表 VISIBLE_SPAN 的时长。
 */
class TimeBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Two hours is 7,200,000 ms and a tick is 600,000 ms, so twelve tick gaps span the width.
         */
        const val VISIBLE_SPAN = 2 * 60 * 60 * 1000L
        private const val TICK = 10 * 60 * 1000L
    }

    private var mCurrentTime = System.currentTimeMillis()
    private val mSegments = ArrayList<LongArray>()
    private var mCallback: TimePickedCallBack? = null
    private var mLastX = 0f
    private var mMoving = false
    private val mSegmentPaint = Paint().apply { color = ColorUtils.getColor(R.color.isc_blue_0074ff) }
    private val mLinePaint = Paint().apply {
        color = Color.RED
        strokeWidth = SizeUtils.dp2px(2f).toFloat()
    }
    private val mTickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        textSize = SizeUtils.sp2px(10f).toFloat()
    }
    private val mHourFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    private val mTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    fun addFileInfoList(list: List<RecordSegment>) {
        mSegments.clear()
        for (segment in list) {
            mSegments.add(longArrayOf(
                CalendarUtil.yyyy_MM_dd_T_HH_mm_SSSZToLong(segment.beginTime),
                CalendarUtil.yyyy_MM_dd_T_HH_mm_SSSZToLong(segment.endTime)))
        }
        invalidate()
    }

    fun setTimeBarCallback(callback: TimePickedCallBack?) {
        mCallback = callback
    }

    /**
     * 拖动时以手指为准，不跟随播放时间
     */
    fun setCurrentTime(currentTime: Long) {
        if (!mMoving) {
            mCurrentTime = currentTime
            invalidate()
        }
    }

    /**
     * Example: width 720 gives 10,000 ms per pixel. Before layout the width is 0, and
     * coerceAtLeast(1) avoids dividing by zero.
     */
    private fun millisPerPixel(): Float = VISIBLE_SPAN.toFloat() / width.coerceAtLeast(1)

    /**
     * Example: at width 720, a time one hour before mCurrentTime lands at 360 - 360 = 0, the left
     * edge.
     */
    private fun xOf(time: Long): Float = width / 2f + (time - mCurrentTime) / millisPerPixel()

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mLastX = event.x
                mMoving = true
                // Keeps scrolling parents from taking over the gesture once the drag starts.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                // 向右拖，时间轴右移，中线落在更早的时间
                mCurrentTime -= ((event.x - mLastX) * millisPerPixel()).toLong()
                mLastX = event.x
                mCallback?.onBarMoving(mCurrentTime)
                // Both moving callbacks receive the same time on every move event.
                mCallback?.onMoveTimeCallback(mCurrentTime)
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                mMoving = false
                mCallback?.onTimePickedCallback(mCurrentTime)
            }
            // A cancelled drag ends without onTimePickedCallback, leaving mCurrentTime where the
            // finger left it until the next setCurrentTime.
            MotionEvent.ACTION_CANCEL -> mMoving = false
        }
        // Returning true for every event, including DOWN, is what makes the view receive the
        // following MOVE and UP events.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val barTop = height / 3f
        for (segment in mSegments) {
            canvas.drawRect(xOf(segment[0]), barTop, xOf(segment[1]), height.toFloat(), mSegmentPaint)
        }
        // Integer division floors the window's left edge to a tick: a left edge of 1,250,000 ms
        // gives a first tick at 1,200,000.
        var tick = (mCurrentTime - VISIBLE_SPAN / 2) / TICK * TICK
        while (xOf(tick) <= width) {
            val x = xOf(tick)
            canvas.drawLine(x, barTop, x, barTop + height / 6f, mTickPaint)
            // Every third tick, at epoch milliseconds divisible by 1,800,000, gets an HH:mm label
            // in the default time zone.
            if (tick % (3 * TICK) == 0L) {
                canvas.drawText(mHourFormat.format(Date(tick)), x, barTop - 4, mTickPaint)
            }
            tick += TICK
        }
        canvas.drawLine(width / 2f, 0f, width / 2f, height.toFloat(), mLinePaint)
        canvas.drawText(mTimeFormat.format(Date(mCurrentTime)), width / 2f + 8, mTickPaint.textSize, mTickPaint)
    }

    interface TimePickedCallBack {
        fun onMoveTimeCallback(currentTime: Long)

        fun onBarMoving(currentTime: Long)

        fun onTimePickedCallback(currentTime: Long)

        fun onMinScale()

        fun onMaxScale()
    }
}
