/*
 * Plays one device's recorded video for a chosen day and lets the user seek, pause, capture and
 * report from it. initData reads the request domain and headers from the intent, restores a saved
 * device from SPUtils, then calls getVideoUrl. getVideoUrl posts the device id and time window,
 * turns the returned record list into time-bar segments and starts playback. Each way of picking a
 * day resets beginTime and endTime and fetches again. While a video plays, a 400 ms task posted on
 * the time bar copies the player's OSD time into the bar; pausing, seeking and leaving the page
 * stop it, and resuming or a successful playback restarts it.
 */
package com.example.property_integrated_project.yuntong.back

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.example.property_integrated_project.FlutterPluginJumpToAct
import com.example.property_integrated_project.R
import com.example.property_integrated_project.yuntong.application.HikApplication
import com.example.property_integrated_project.yuntong.base.BaseActivity
import com.example.property_integrated_project.yuntong.base.NetUrl
import com.example.property_integrated_project.yuntong.bean.BackUrlBean
import com.example.property_integrated_project.yuntong.bean.RecordBean
import com.example.property_integrated_project.yuntong.bean.RequestHeaderBean
import com.example.property_integrated_project.yuntong.utils.CalendarUtil
import com.example.property_integrated_project.yuntong.utils.MyUtils
import com.example.property_integrated_project.yuntong.utils.PickerHelper
import com.example.property_integrated_project.yuntong.widget.IscPlayVideoView
import com.example.property_integrated_project.yuntong.widget.RecordSegment
import com.example.property_integrated_project.yuntong.widget.TimeBarView
import com.github.gzuliyujiang.wheelpicker.DatePicker
import com.github.gzuliyujiang.wheelpicker.contract.OnDatePickedListener
import com.google.gson.Gson

import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

import rxhttp.toStr
import rxhttp.wrapper.param.RxHttp

/**
 * Is the click target for the title icons, and is the date callback for the wheel picker library;
 * onClick picks the action by view id.
 */
class WYIscBackActivity : BaseActivity(), View.OnClickListener, OnDatePickedListener {
    /**
     * Assigned only in initData from the intent; any getVideoUrl call that runs before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var requestHeaderBean: RequestHeaderBean
    /**
     * Joined in front of NetUrl.backUrl to form the playback request address.
     */
    private  var requestDomain: String? = null
    val TAG = "WYIscBackActivity"
    /**
     * Holds the last parsed response, or null after a failed request; the final block of
     * getVideoUrl chooses what to show from it.
     */
    private var mBackUriBean: BackUrlBean ?= null
    private var mTimeBarView: TimeBarView?= null
    private var mTopBarLayout : ConstraintLayout?= null
    private var mBottomControlLayout: LinearLayout?= null
    private var mTopTextLayout: LinearLayout?= null
    private var mVideoView: IscPlayVideoView?= null
    /**
     * Set when videoSuspend pauses and cleared when it resumes; each new successful playback also
     * resets it to false.
     */
    private var mPausing: Boolean = false
    // 离开页面时由 onPause 暂停的, so onResume resumes only that and not a pause the user chose
    private var mPausedOnLeave: Boolean = false
    private var mEquipmentName: TextView? = null
    private var mDateRecycle: RecyclerView? = null
    private var mStopImgButton: ImageButton?= null
    private var mAdapter: IscBackDateAdapter? = null
    /**
     * initDateList fills and returns this same instance, so the adapter shares it; clearing it,
     * refilling it and calling notifyDataSetChanged redraws the date strip.
     */
    private var mDateList = ArrayList<WyDateBean>()
    /**
     * 0 means no device is chosen; getVideoUrl shows the "not chosen" hint when a request with id
     * 0 does not succeed.
     */
    private var pointId :Int = 0
    private var mRecordBean: RecordBean ?= null
    private var mGson = Gson()
    /**
     * Set from the first record's begin time and the last record's end time; used as the playback
     * window and, after parsing to millis, as the inclusive seek range.
     */
    private var firstBeginTime = ""
    private var finalEndTime = ""
    /**
     * Cleared and refilled on each successful response and handed to the time bar.
     */
    private val segmentArrayList: ArrayList<RecordSegment> = ArrayList()
    /**
     * The request window, starting from CalendarUtil's defaults; every date selection replaces
     * both ends with that day's start and end.
     */
    private var beginTime = CalendarUtil.getDefaultStartTime()
    private var endTime = CalendarUtil.getDefaultNowTime()
    /**
     * Reused for every seek to turn the picked millisecond value back into the player's time
     * string format.
     */
    private val mSeekCalendar = Calendar.getInstance()
    var picker: DatePicker? = null

    override val layoutId: Int
        get() = R.layout.isc_wy_back_layout

    override fun initView() {
        Log.d(TAG, "initView: initView")

        mTitleNameTv?.text = "云瞳回放"
        mTitleRightIv?.visibility = View.VISIBLE

        mTitleRightIv?.setImageResource(R.drawable.isc_wy_back_rili)
        mTitleRightIv?.setOnClickListener(this)

        mDateRecycle = findViewById<View>(R.id.isc_wy_back_recycler) as RecyclerView
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mDateRecycle?.layoutManager = linearLayoutManager
        //初始化适配器
        val initDateList = initDateList()
        // The list passed here is mDateList itself, not a copy.
        mAdapter = IscBackDateAdapter(initDateList)
        mDateRecycle?.adapter = mAdapter
        // Scrolls the strip toward its last entry.
        mDateRecycle?.smoothScrollToPosition(initDateList.size)

        mVideoView = findViewById(R.id.isc_wy_back_frame_layout)
        mTimeBarView = findViewById(R.id.isc_wy_back_timebar)
        mEquipmentName = findViewById(R.id.isc_wy_back_text_name)
        mStopImgButton = findViewById(R.id.isc_wy_button_stop)

        mTopBarLayout = findViewById(R.id.title_bar)
        mTopTextLayout = findViewById(R.id.isc_wy_top_layout)
        mBottomControlLayout = findViewById(R.id.isc_wy_control_bottom)
    }

    override fun setListener() {
        mTitleBackIv?.setOnClickListener(this)
        // Registered only if initView already created mAdapter; otherwise the safe call skips it.
        mAdapter?.setClickListener { position, date ->
            for (i in mDateList.indices) {
                // Leaves exactly one entry chosen: the tapped position.
                mDateList[i].choose = position == i
            }
            mAdapter?.notifyDataSetChanged()
            Log.d(TAG, "setListener: ${date.time}")
            Log.d(TAG, "setListener: ${CalendarUtil.getToDayStartTime(date)}")
            Log.d(TAG, "setListener: ${CalendarUtil.getToDayEndTime(date)}")
            // The tapped day's start and end become the window, and the current device is fetched
            // again for that day.
            beginTime = CalendarUtil.getToDayStartTime(date)
            endTime = CalendarUtil.getToDayEndTime(date)

            Log.d(TAG, "setListener: ---getVideoUrl")

            getVideoUrl(pointId)

        }

        //视频播放回放接口回调
        mVideoView?.setIscPlayBackListener(object : IscPlayVideoView.IscPlayBackListener{
            override fun backPlaySucc() {
                // Puts the bar at the player's OSD time as soon as playback starts; polling then
                // keeps it updated.
                mTimeBarView?.setCurrentTime(mVideoView?.OSDTime!!)
                startUpdateTime()
            }

            override fun backViewDestroy() {
                cancelUpdateTime()
            }

            override fun suspend() {
                videoSuspend()
            }

            override fun reportWarning() {
                jumpReportWarning()
            }
        })
    }

    override fun initData() {
        requestDomain = intent.getStringExtra("requestDomain")
        // The intent must carry this extra, because a missing value fails the non-null cast and
        // throws.
        requestHeaderBean = intent.getSerializableExtra("requestHeaderBean") as RequestHeaderBean
        val tempProjectId = intent.getIntExtra("projectId", 0)
        val userId = intent.getIntExtra("userId", 0)

        Log.d(TAG, "initData: ${SPUtils.getInstance().getInt("projectId")}===${SPUtils.getInstance().getInt("userId")}")
        // The saved device is restored only when both ids match those stored in SPUtils; blankj's
        // getInt returns -1 for a missing key, so a fresh install never matches an intent that
        // carries no ids and defaults them to 0.
        if (tempProjectId == SPUtils.getInstance().getInt("projectId") && userId == SPUtils.getInstance().getInt("userId")){
            val beanString = SPUtils.getInstance().getString("beanString")
            // Gson returns null for a null input, which the check below covers.
            mRecordBean = mGson.fromJson(
                beanString,
                RecordBean::class.java
            )
            if (mRecordBean != null){
                //设置设备名字
                mEquipmentName?.text = mRecordBean?.name
                mEquipmentName?.setTextColor(ColorUtils.getColor(R.color.blue_0074ff))
                //显示录像
                pointId = mRecordBean?.id!!
                getVideoUrl(pointId)
            }
        }
        else{
            //默认播放当天
            Log.d(TAG, "initData: 默认播放当天")
            // pointId is still 0 here unless onNewIntent has already set it, so an unsuccessful
            // reply ends in the "not chosen" branch.
            getVideoUrl(pointId)
        }
        Log.d(TAG, "initData: 啥也不是")
    }

    /**
     * Receives a device from a later intent sent to this running activity; the current window is
     * kept, so the same day is fetched for the new device.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val  bundleExtra = intent?.getSerializableExtra("recordBean")as RecordBean?
        Log.d(TAG, "onNewIntent: ---bean===$bundleExtra")
        if (bundleExtra != null) {
            mRecordBean = bundleExtra
            //设置设备名字
            mEquipmentName?.text = mRecordBean?.name
            mEquipmentName?.setTextColor(ColorUtils.getColor(R.color.blue_0074ff))
            //显示录像
            pointId = mRecordBean?.id!!
            Log.d(TAG, "onNewIntent: ---getVideoUrl")
            getVideoUrl(mRecordBean?.id)
        }
    }

    /**
     * The parameter shadows the field of the same name; the final block's id-0 check reads this
     * parameter.
     */
    private fun getVideoUrl(pointId: Int?){
        Log.d(
            TAG,
            "getVideoUrl: pointId== $pointId" + "===beginTime===$beginTime" + "===endTime===$endTime"
        )
        // The first block only stores the parsed response; a failure clears it. The last block runs
        // after success and after failure, and decides what to show from what mBackUriBean holds.
        rxLifeScope.launch({
            Log.d("RxHttp", "getVideoUrl请求链接为===: ${requestDomain + NetUrl.backUrl}")

            // Sends the headers from the intent's header bean and a JSON body with the device id,
            // the current window and a fixed recordLocation of "1"; await suspends until the body
            // arrives as a string.
            val backUrlStr = RxHttp.postJson(requestDomain + NetUrl.backUrl)
                .addHeader("appId", requestHeaderBean.appId)
                .addHeader("IndustryId", requestHeaderBean.IndustryId)
                .addHeader("accessToken", requestHeaderBean.accessToken)
                .addHeader("appkey", requestHeaderBean.appkey)
                .addHeader("clientType", requestHeaderBean.clientType.toString())
                .addHeader("phoneModel", requestHeaderBean.phoneModel)
                .addHeader("system", requestHeaderBean.system)
                .addHeader("version", requestHeaderBean.version)
                .add("pointId", pointId)
                .add("beginTime", beginTime)
                .add("endTime", endTime)
                .add("recordLocation", "1")
                .toStr()
                .await()

            Log.d(TAG, "getVideoUrl: ---$backUrlStr")
            mBackUriBean = mGson.fromJson(backUrlStr, BackUrlBean::class.java)


        }, {
            // The final block still runs after this, so a failure with a device id of 0 shows both
            // this error and the "not chosen" hint.
            Log.d(TAG, "initData: ==it.localizedMessage==${it.localizedMessage}")
            mBackUriBean = null
            ToastUtils.showShort("网络连接出错")
            mVideoView?.showError("网络连接出错")
        }, {}, {
            // Only code 1000 leads to playback; any other code, or a null response, falls to one
            // of the branches below.
            if (mBackUriBean != null && mBackUriBean!!.code == 1000){
                // Old segments are dropped so the bar shows only this day's records.
                if (segmentArrayList.size > 0){
                    segmentArrayList.clear()
                }
                // Playback starts only when MyUtils.getPreviewUri accepts the returned url;
                // otherwise the player is stopped and the no-video hint is shown.
                if (MyUtils.getPreviewUri(mBackUriBean?.result?.url)) {
                    val recordInfoList = mBackUriBean?.result?.list
                    firstBeginTime = ""
                    finalEndTime = ""
                    for (i in recordInfoList!!.indices) {
                        val recordInfo = recordInfoList[i]
                        // The first segment's begin and the last segment's end bound both the
                        // playback window and the range accepted for seeking. This takes the list
                        // to be in time order. On an empty list both stay empty, so no earlier
                        // window is played.
                        if (i == 0) firstBeginTime = recordInfo.beginTime
                        if (i == recordInfoList.size - 1) finalEndTime = recordInfo.endTime
                        val recordSegment = RecordSegment(
                            recordInfo.beginTime,
                            recordInfo.endTime,
                            recordInfo.size
                        )
                        segmentArrayList.add(recordSegment)
                    }
                    initTimeBarView(segmentArrayList)
                    // Plays from the first record's start to the last record's end; the device id
                    // is passed as a string.
                    mVideoView?.startPlayback(mBackUriBean?.result?.url, firstBeginTime, finalEndTime, "$pointId")
                    // A new playback is running, so the pause flag and the stop icon are reset to
                    // match.
                    mPausing = false
                    mStopImgButton?.setImageResource(R.drawable.isc_wy_icon_stop)
                    mVideoView?.initSuspendViewCheck()
                }else {
                    mVideoView?.onStop()
                    mVideoView?.setHintText("该时间段无回放视频")
                    ToastUtils.showShort("该时间段无回放视频")
                }
            }else if(mBackUriBean != null && mBackUriBean!!.code == 9900 || (mBackUriBean != null && mBackUriBean!!.code == 9901)) {
                FlutterPluginJumpToAct.baseChannel?.send("reportException")
                finish()
            }else{
                // Example: an id of 0 with a reply other than 1000 (or a failed request) calls
                // setBackNoChoose; any other id shows the no-video hint.
                if (pointId != null && pointId == 0){
                    mVideoView?.setBackNoChoose()
                    ToastUtils.showShort("暂未选择设备")
                }else{
                    mVideoView?.setHintText("该时间段无回放视频")
                    ToastUtils.showShort("该时间段无回放视频")
                }
            }

        })
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.title_back_iv -> finish()
            R.id.title_right_iv -> onYearMonthDay()
            R.id.isc_wy_button_cut -> mVideoView?.executeCaptureEvent()
            R.id.isc_wy_button_stop -> videoSuspend()
            R.id.isc_wy_button_waring -> jumpReportWarning()
            // Asks Flutter to open its device tree page, then brings the stored Flutter task to
            // the front when its id is not 0.
            R.id.isc_wy_back_text_name -> {
                Log.d(TAG, "onClick: ${FlutterPluginJumpToAct.baseChannel}")

                FlutterPluginJumpToAct.channel?.invokeMethod(
                    "openFlutterCloudEyeReplayTreePage",
                    "tree"
                )
                //重新返回flutter原页面
                if (HikApplication.flutterTaskId != 0) {
                    val manager = HikApplication.instance().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    manager.moveTaskToFront(HikApplication.flutterTaskId, 0)
                }

            }

        }
    }

    /**
     * Acts only when a device is loaded and the player reports a playing status: it saves a frame
     * under the device id, sends the report map over the Flutter channel and brings the Flutter
     * task forward.
     */
    private fun jumpReportWarning() {
        Log.d(TAG, "onClick: 上报异常---${mRecordBean != null}---${mVideoView?.playStatus!!}")
        if (mRecordBean != null && mVideoView?.playStatus!!){
            mVideoView?.savePic2Local(mRecordBean?.id.toString())
            val hashMap = HashMap<String, Any?>()
            hashMap["flag"] = "reportException"
            hashMap["machineId"] = mRecordBean?.id
            hashMap["fullAddress"] = mRecordBean?.fullAddress
            hashMap["organizationId"] = mRecordBean?.organizationId
            // Fixed route value sent so the Flutter side receives this page's identifier along
            // with the report.
            hashMap["route"] = "WY_BACK"
            FlutterPluginJumpToAct.baseChannel?.send(hashMap){
                Log.d(TAG, "onClick: ---FlutterPluginJumpToAct")
            }

            //重新返回flutter原页面
            if (HikApplication.flutterTaskId != 0) {
                val manager =
                    HikApplication.instance()
                        .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                manager.moveTaskToFront(HikApplication.flutterTaskId, 0)
            }
        }else{
            Log.d(TAG, "onClick: 没有设备信息无法跳转")
        }
    }

    /**
     * Toggles between pause and resume, and stops or restarts time-bar polling to match. It does
     * nothing unless the player reports a playing status. onPause calls it to pause a playing
     * video, and onResume calls it again only to resume what onPause paused.
     */
    private fun videoSuspend(){
        if (mVideoView?.playStatus!!) {
            if (!mPausing) {
                mStopImgButton?.setImageResource(R.drawable.isc_wy_icon_play)
                mVideoView?.pausePlay()
                mPausing = true
                cancelUpdateTime()
            } else {
                mVideoView?.resumePlay()
                mStopImgButton?.setImageResource(R.drawable.isc_wy_icon_stop)
                mPausing = false
                startUpdateTime()
            }
        }
    }


    /**
     * Opens a picker whose range starts three years before the current year and ends at today's
     * year, month and day as read from Calendar; a picked date rebuilds the strip around it and
     * fetches that day.
     */
    private fun onYearMonthDay(){
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        PickerHelper.getInstance().showTimePikerView(
            this,
            year - 3,
            1,
            1,
            year,
            month,
            day,
            null
        ) { date: Date ->
            val dateList = CalendarUtil.getDateList(date)
            mDateList.clear()
            for (i in dateList.indices) {
                Log.d(TAG, "onDatePicked: ${CalendarUtil.date2String(dateList[i])}")
                // Date equality compares exact milliseconds, so an entry is marked and scrolled to
                // only when it is the same instant as the picked date; otherwise no entry is
                // chosen.
                if (dateList[i] == date) {
                    mDateRecycle?.smoothScrollToPosition(i)
                    mDateList.add(WyDateBean(dateList[i], true))
                } else {
                    mDateList.add(WyDateBean(dateList[i], false))
                }
            }
            mAdapter?.notifyDataSetChanged()
            beginTime = CalendarUtil.getToDayStartTime(date)
            endTime = CalendarUtil.getToDayEndTime(date)

            Log.d(TAG, "onDatePicked: ---getVideoUrl")

            getVideoUrl(pointId)
        }
    }

    /**
     * Builds the date by parsing "year-month-day"; !! throws if CalendarUtil cannot parse it. The
     * rest rebuilds the strip and fetches that day, the same steps as the onYearMonthDay callback.
     */
    override fun onDatePicked(year: Int, month: Int, day: Int) {
        Log.d(TAG, "onDatePicked: $year-$month-$day")
        val date: Date = CalendarUtil.String2Date("$year-$month-$day")!!
        Log.d(TAG, "onDatePicked: $date")
        val dateBefore = CalendarUtil.getDateBefore(date, 1)
        Log.d(TAG, "onDatePicked: $dateBefore")
        val dateAfter = CalendarUtil.getDateAfter(date, 1)
        Log.d(TAG, "onDatePicked: $dateAfter")
        val stringDate = CalendarUtil.date2String(date)
        Log.d(TAG, "onDatePicked: $stringDate")
        val dateList = CalendarUtil.getDateList(date)
        mDateList.clear()
        for (i in dateList.indices) {
            Log.d(TAG, "onDatePicked: ${CalendarUtil.date2String(dateList[i])}")
            if (dateList[i] == date) {
                mDateRecycle?.smoothScrollToPosition(i)
                mDateList.add(WyDateBean(dateList[i], true))
            } else {
                mDateList.add(WyDateBean(dateList[i], false))
            }
        }
        mAdapter?.notifyDataSetChanged()
        beginTime = CalendarUtil.getToDayStartTime(date)
        endTime = CalendarUtil.getToDayEndTime(date)

        Log.d(TAG, "onDatePicked: ---getVideoUrl")

        getVideoUrl(pointId)
    }

    //默认日期
    private fun initDateList(): ArrayList<WyDateBean> {
        val currentDate = Date()
        val dateList = CalendarUtil.getDateList(currentDate)
        for (date in dateList) {
            // Date() carries the current millisecond, so an entry is marked only if getDateList
            // returns that exact instant.
            if (date == currentDate){
                mDateList.add(WyDateBean(date, true))
            }else{
                mDateList.add(WyDateBean(date, false))
            }
        }
        return mDateList
    }

    /**
     * 初始化TimeBarView
     */
    private fun initTimeBarView(segmentList: List<RecordSegment>) {
        // Always passes the segmentArrayList field, which getVideoUrl has just refilled.
        mTimeBarView?.addFileInfoList(segmentArrayList)
        mTimeBarView?.setTimeBarCallback( object : TimeBarView.TimePickedCallBack {
            override fun onMoveTimeCallback(currentTime: Long) {}

            override fun onBarMoving(currentTime: Long) {}

            // Only this callback acts; it seeks when a video is playing and the picked time falls
            // inside the record range.
            override fun onTimePickedCallback(currentTime: Long) {
                Log.d("print", "onTimePickedCallback: ---currentTime---$currentTime")

                if (!mVideoView?.playStatus!!){
                    Log.d("print", "onTimePickedCallback: 操作的视频不是播放成功后的")
                    return
                }
                // Inclusive range check: with records from 08:00 to 10:00, picking 09:30 seeks to
                // it, while 11:00 only shows the no-video toast.
                if ((CalendarUtil.yyyy_MM_dd_T_HH_mm_SSSZToLong(firstBeginTime) <= currentTime) && (currentTime <= CalendarUtil.yyyy_MM_dd_T_HH_mm_SSSZToLong(
                        finalEndTime
                    ))) {
                    mSeekCalendar.timeInMillis = currentTime
                    Log.e("print", "onTimePickedCallback: currentTime = " + CalendarUtil.calendarToyyyy_MM_dd_T_HH_mm_SSSZ(mSeekCalendar))
                    mSeekCalendar.let {
                        val calendarToyyyyMMdd_T_HH_mm_SSSZ = CalendarUtil.calendarToyyyy_MM_dd_T_HH_mm_SSSZ(it)
                        mSeekCalendar?.let {
                            // Polling stops before the seek so the bar is not moved back to the
                            // old OSD time; it restarts only when startUpdateTime is next called,
                            // as from backPlaySucc.
                            cancelUpdateTime()
                            mVideoView?.seekAbsPlayback(calendarToyyyyMMdd_T_HH_mm_SSSZ)
                        } }
                } else {
                    ToastUtils.showShort("所选时间暂无回放视频")
                }
            }

            override fun onMinScale() {}
            override fun onMaxScale() {}
        })
    }

    private fun startUpdateTime() {
        // Polls every 400 ms. The task re-posts itself, so it keeps running until cancelUpdateTime
        // removes it. Posted through the view, it waits until the time bar is attached.
        mTimeBarView!!.postDelayed(mGetOSDTimeTask, 400)
    }

    private fun cancelUpdateTime() {
        // removeCallbacks drops every pending post of this runnable on the view, attached or not, so
        // repeated starts are all cleared by one call.
        mTimeBarView!!.removeCallbacks(mGetOSDTimeTask)
    }

    /**
     * Negative OSD values leave the bar unchanged. The task posts itself again on every run, so
     * each call to startUpdateTime starts a chain that lasts until cancelUpdateTime removes it.
     */
    private val mGetOSDTimeTask = Runnable {
        val OSDTime = mVideoView?.OSDTime!!
        if (OSDTime > -1) {
            mTimeBarView?.setCurrentTime(OSDTime)
        }
        startUpdateTime()
    }

    /**
     * Runs only for changes the activity is declared to handle itself; portrait gives the player a
     * fixed 280 dp height with the controls shown, and landscape gives it the full screen height
     * with the controls and system bars hidden.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.d(TAG, "onConfigurationChanged: onConfigurationChanged---")
        val layoutParams = mVideoView?.layoutParams
        if (ScreenUtils.isPortrait()){
            mVideoView?.viewWYShowPortrait()
            mVideoView?.topReturnLayout(false)
            //退出全屏
            MyUtils.showSystemUI(this)
            showOrHideControlArea(true)
            layoutParams!!.height = SizeUtils.dp2px(280f)
        }else if (ScreenUtils.isLandscape()) {
            mVideoView?.viewWYShowLandscape()
            mVideoView?.topReturnLayout(true)
            MyUtils.hideSystemUI(this)
            //隐藏控件
            showOrHideControlArea(false)
            layoutParams!!.height = ScreenUtils.getScreenHeight()
        }
    }

    /**
     * Gives the same visibility to every control area around the player, including the date strip
     * and the time bar.
     */
    private fun showOrHideControlArea(isShow: Boolean){
        val visibility = if (isShow) View.VISIBLE else View.GONE
        mBottomControlLayout?.visibility = visibility
        mTopBarLayout?.visibility = visibility
        mTopTextLayout?.visibility = visibility
        mBottomControlLayout?.visibility = visibility
        mDateRecycle?.visibility = visibility
        mTimeBarView?.visibility = visibility

    }

    /**
     * In landscape, back returns to portrait instead of leaving the page.
     */
    override fun onBackPressed() {
        if (ScreenUtils.isPortrait()){
            super.onBackPressed()
        }else if (ScreenUtils.isLandscape()) {
            mVideoView?.toPortrait()
        }
    }

    override fun onResume() {
        super.onResume()
        // Resumes only a pause that onPause made; a pause the user chose stays in place.
        if (mPausedOnLeave) {
            mPausedOnLeave = false
            videoSuspend()
        }
    }

    override fun onPause() {
        super.onPause()
        // If the user already paused, nothing is done here, so mPausedOnLeave stays false and
        // onResume leaves the pause alone.
        if (!mPausing) {
            videoSuspend()
            // Is true only if videoSuspend actually paused. Example: when nothing is playing,
            // videoSuspend does nothing, mPausing stays false, and onResume does not resume
            // anything.
            mPausedOnLeave = mPausing
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tells the Flutter side to reload. Polling is cancelled because the runnable, posted through
        // the time bar view, keeps a reference to this activity.
        FlutterPluginJumpToAct.baseChannel?.send("reload")
        cancelUpdateTime()
    }
}
