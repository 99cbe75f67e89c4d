/*
 * Shows a live camera stream and a bottom-sheet list of monitoring points, and lets the user
 * switch camera, stream quality, talk, record, snap and report. The intent extras supply the
 * request headers, domain, paging params and the first page of points; onCreate picks mPlayBean by
 * index, fills the adapter and calls playVideo. getVideoUrl fetches a stream link and, only when
 * MyUtils.getPreviewUri accepts it, moves the selection and hands the link to IscPlayVideoView.
 * Paging (loadMoreList) and server search (searceList) share listBean and mLoadMoreFlag, and the
 * search box switches between them. Callbacks from the video view and the two checkboxes keep talk
 * and record state in step and lock the other controls meanwhile.
 */
package com.example.property_integrated_project.yuntong.back

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.example.property_integrated_project.FlutterPluginJumpToAct
import com.example.property_integrated_project.R
import com.example.property_integrated_project.yuntong.application.HikApplication
import com.example.property_integrated_project.yuntong.base.NetUrl
import com.example.property_integrated_project.yuntong.bean.IscBean
import com.example.property_integrated_project.yuntong.bean.ListBean
import com.example.property_integrated_project.yuntong.bean.ParamsBean
import com.example.property_integrated_project.yuntong.bean.RecordBean
import com.example.property_integrated_project.yuntong.bean.RequestHeaderBean
import com.example.property_integrated_project.yuntong.bean.UriBean
import com.example.property_integrated_project.yuntong.utils.MyUtils
import com.example.property_integrated_project.yuntong.utils.PinYin
import com.example.property_integrated_project.yuntong.widget.IscPlayVideoView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import java.util.Objects
import rxhttp.toStr
import rxhttp.wrapper.param.RxHttp

/**
 * Acts as the listener for the intercom and record checkboxes and as the watcher of the search
 * box; initListener registers it for all three.
 */
class WYIscLiveActivity : AppCompatActivity(), CompoundButton.OnCheckedChangeListener,
    TextWatcher {
    private val TAG: String = "WYIscLiveActivity"
    private var mVideoView: IscPlayVideoView? = null
    private var mIscAdapter: IscWyPlayAdapter2? = null
    private var mIntercomButton: CheckBox? = null
    private var mVideoButton: CheckBox? = null
    private var mSnapButton: ImageButton? = null
    private var mReportButton: ImageButton? = null
    private var mNumberText: TextView? = null
    private var mListRecyclerView: RecyclerView? = null
    private var mBottomControlLayout: LinearLayout? = null
    private var mBottomView: View? = null
    /**
     * Set once in onCreate from a required extra; every request copies its fields into headers.
     */
    private lateinit var requestHeaderBean: RequestHeaderBean
    private var iscBean: IscBean? = null
    /**
     * Supplies projectId and the page size for loadMoreList, and projectId for searceList.
     */
    private var mParamsBean: ParamsBean? = null

    //根据当前item的位置
    private var currentSelectIndex: Int? = null
    // 正在播放的监控点: a searched one may be missing from recordAllBeanList (the loaded pages)
    private lateinit var mPlayBean: RecordBean

    private var requestDomain: String? = null
    private var mUriBean: UriBean? = null
    private var mIntercomUriBean: UriBean? = null
    /**
     * Sent as streamType: 0 after an item click or setVideoHD, 1 after setVideoSD; playVideo
     * reuses whatever value is current.
     */
    private var mStreamType = 0

    /**
     * Holds the first page and every page appended after it; after each page it is reassigned to
     * the adapter's data list, and emptying the search box shows it again.
     */
    private var recordAllBeanList: ArrayList<RecordBean> = ArrayList()
    private var recordSearchBeanList: ArrayList<RecordBean> = ArrayList()
    /**
     * Runs parallel to recordAllBeanList: entry i is the first-letter string of record i's name,
     * valid only while pages are appended to both in the same order.
     */
    private val pinyinList = ArrayList<String>()

    //定义Gson对象
    private var mGson = Gson()
    /**
     * Last parsed list response; loadMoreList and searceList both write it and read it again in
     * their finally blocks.
     */
    private var listBean: ListBean? = null

    //底部弹出
    private var mBottomLayout: LinearLayout? = null
    private var mTopLayout: LinearLayout? = null
    private var mTopHeight: Int = 0
    private var mBehavior: BottomSheetBehavior<*>? = null

    //请求页数
    private var mSize = 10
    /**
     * Keeps one list request in flight at a time; the end of a loadMoreList request or emptying
     * the search box clears it.
     */
    private var mLoadMoreFlag = false
    /**
     * Starts at 2 because page 1 arrives through the iscBean extra; it moves on only when a page
     * has arrived, so a failed page is asked for again.
     */
    private var mCurrent = 2

    //底部弹出状态
    private var mBehaviorState = "STATE_COLLAPSED"
    /**
     * Arrow that shows and toggles the sheet state; its icon is swapped in the sheet callback.
     */
    private var mBehaviorImage: ImageView? = null
    private var mSearchEdit: EditText? = null
    private var mBehaviorCancelText:TextView ?= null
    /**
     * The order matters: the list and mPlayBean must exist before initView binds the adapter, and
     * the listeners must be attached before playVideo so the video view callbacks are in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.isc_wy_preview_layout)
        currentSelectIndex = intent.getIntExtra("currentSelectIndex", 0)
        requestDomain = intent.getStringExtra("requestDomain")
        // A hard cast, so the activity needs this extra to start.
        requestHeaderBean = intent.getSerializableExtra("requestHeaderBean") as RequestHeaderBean
        iscBean = intent.getSerializableExtra("iscBean") as IscBean?
        mParamsBean = intent.getSerializableExtra("paramsBean") as ParamsBean?
        Log.d(TAG, "onCreate: ==" + iscBean?.records?.size)
        Log.d(TAG, "onCreate: ==" + currentSelectIndex)
        Log.d(TAG, "onCreate: ==" + requestDomain)
        Log.d(TAG, "onCreate: ==" + requestHeaderBean)
        // The records of the first page become the loaded list; mCurrent starts at 2 for the next
        // page.
        recordAllBeanList = iscBean?.records as ArrayList<RecordBean>
        // Index 0 is used when the extra is absent; the index must fall inside the first page.
        mPlayBean = recordAllBeanList[currentSelectIndex!!]
        Log.d(TAG, "onCreate: ==" + recordAllBeanList)
        initPinYinList(recordAllBeanList)
        setRecordListCheck()
        initView()
        initListener()
        playVideo()
    }

    /**
     * Appends rather than replaces, so for a first page of 10 and a second page of 10 the entries
     * land at indices 0–9 and then 10–19, matching recordAllBeanList.
     */
    private fun initPinYinList(list: ArrayList<RecordBean>) {
        Log.d(TAG, "initPinYinList: ${list.indices}")
        for (i in list.indices) {
            pinyinList.add(PinYin.getFirstLetter(list[i].name.trim()))
        }
    }

    /**
     * 根据currentSelectIndex 确定点击的数据
     */
    private fun setRecordListCheck() {
//        默认第一个
        for (i in recordAllBeanList.indices) {
            // Exactly the record at currentSelectIndex is checked; with index 3 only record 3 has
            // isCheck true.
            var recordBean = recordAllBeanList[i]
            recordBean.isCheck = currentSelectIndex == i
        }
    }

    /**
     * 通过监控点ID 在本地集合中找到对应的index
     */
    private fun setRecordListCheckId(id: Int?) {
//        找到对应的index
        for (i in recordAllBeanList.indices) {
            if (recordAllBeanList[i].id == id) {
                currentSelectIndex = i
                recordAllBeanList[i].isCheck = true
            } else {
                recordAllBeanList[i].isCheck = false
            }
        }
    }

    /**
     * 初始化视图
     */
    private fun initView() {
        // The views are looked up once here; every later method reaches them through these
        // nullable fields.
        mVideoView = findViewById(R.id.isc_ac_frame_layout)
        mSnapButton = findViewById(R.id.isc_ac_button_snap)
        mReportButton = findViewById(R.id.isc_ac_button_waring_report)
        mIntercomButton = findViewById(R.id.isc_ac_button_intercom)
        mVideoButton = findViewById(R.id.isc_ac_button_get_video)
        mNumberText = findViewById(R.id.isc_control_layout_text)
        mListRecyclerView = findViewById(R.id.isc_ac_recycle)
        mBottomControlLayout = findViewById(R.id.isc_control_layout_bottom)
        mBottomView = findViewById(R.id.isc_control_layout_view)
        mListRecyclerView?.layoutManager = LinearLayoutManager(this)
        mIscAdapter = IscWyPlayAdapter2()
        mListRecyclerView?.adapter = mIscAdapter
        mNumberText?.text =  getString(R.string.isc_list_number).format(recordAllBeanList.size)
        mBottomLayout = findViewById(R.id.isc_wy_child_bottom_layout)
        mTopLayout = findViewById(R.id.isc_wy_preview_top_layout)
        mSearchEdit = findViewById(R.id.isc_wy_search_et)
        mBehaviorImage = findViewById(R.id.isc_wy_bottom_arrows)
        mBehaviorCancelText = findViewById(R.id.isc_wy_cancel_search_tv)
        // Two zero specs mean UNSPECIFIED, so the top layout reports its natural height before the
        // first layout pass, and setBehaviorHeight can use it.
        mTopLayout?.measure(0,0)
        mTopHeight = mTopLayout?.measuredHeight!!
        Log.d(TAG, "initView: height" + mTopHeight)
        Log.d(TAG, "initView: height" + ScreenUtils.getScreenHeight())
        Log.d(TAG, "initView: height" + MyUtils.getStatusBarHeight(this))
        // BottomSheetBehavior.from throws unless the layout's parent is a CoordinatorLayout with a
        // bottom sheet behavior.
        mBehavior = BottomSheetBehavior.from(mBottomLayout!!)
        setBehaviorHeight(BottomSheetBehavior.STATE_COLLAPSED)
        // The adapter is given recordAllBeanList itself, so the adapter and the field start out as
        // one list.
        mIscAdapter?.setNewInstance(recordAllBeanList)
    }

    /**
     * Sets the state, then sets the peek height to the screen height minus the top layout and the
     * status bar, so the collapsed sheet fills the area under the top layout; for example 2340 −
     * 800 − 80 = 1460 px.
     */
    fun setBehaviorHeight(state: Int) {
        mBehavior?.state = state;
        Log.d(TAG, "setBehaviorHeight: ScreenUtils.getScreenHeight()===" + ScreenUtils.getScreenHeight())
        Log.d(TAG, "setBehaviorHeight: mTopHeight===" + mTopHeight)
        Log.d(TAG, "setBehaviorHeight: MyUtils.getStatusBarHeight(this)===" + MyUtils.getStatusBarHeight(this))
        mBehavior?.peekHeight =(ScreenUtils.getScreenHeight() - mTopHeight - MyUtils.getStatusBarHeight(this))
    }

    /**
     * 初始化事件
     */
    private fun initListener() {
        // Mirrors the sheet state into mBehaviorState for onClick, and points the arrow down when
        // expanded and up when collapsed; dragging and settling leave the icon as it is.
        mBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                Log.d(TAG, "onStateChanged: onStateChanged---newState---" + newState)
                when (newState) {
                    BottomSheetBehavior.STATE_DRAGGING -> mBehaviorState = "STATE_DRAGGING"
                    BottomSheetBehavior.STATE_SETTLING -> mBehaviorState = "STATE_SETTLING"
                    BottomSheetBehavior.STATE_EXPANDED -> mBehaviorState = "STATE_EXPANDED"
                    BottomSheetBehavior.STATE_COLLAPSED -> mBehaviorState = "STATE_COLLAPSED"
                    BottomSheetBehavior.STATE_HIDDEN -> mBehaviorState = "STATE_HIDDEN"
                }
                Log.d(TAG, "onStateChanged: ${mBehaviorState}")
                if (mBehaviorState == "STATE_EXPANDED") {
                    mBehaviorImage?.setImageResource(R.drawable.isc_icon_arrows_down)
                } else if (mBehaviorState == "STATE_COLLAPSED") {
                    mBehaviorImage?.setImageResource(R.drawable.isc_icon_arrows_top)
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })

        // Load-more only fires once the list is longer than the screen, so a short first page does
        // not trigger a request by itself.
        mIscAdapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = false
        // While a list or search request is in flight the trigger is closed at once with
        // loadMoreComplete and no second request is sent.
        mIscAdapter?.loadMoreModule?.setOnLoadMoreListener {
            if (!mLoadMoreFlag) {
                loadMoreList()
            } else {
                mIscAdapter?.loadMoreModule?.loadMoreComplete()
            }
            Log.d(TAG, "===setOnLoadMoreListener===" + mIscAdapter?.loadMoreModule?.isLoading)

        }
        mIscAdapter?.setOnItemClickListener { _, _, position ->
            // The list is locked while talking or recording, as succTalk and succRecord say.
            if (mIntercomButton?.isChecked == true || mVideoButton?.isChecked == true) return@setOnItemClickListener
//            先执行一下重置操作
            mVideoView?.resetClarityText()
            // A new camera always starts on stream type 0; mPlayBean is replaced only once
            // getVideoUrl has a valid link, so a failed request leaves the old camera current.
            mStreamType = 0
            getVideoUrl(mIscAdapter!!.getItem(position), mStreamType)
            MyUtils.hideSoftKeyboard(this@WYIscLiveActivity)
            // Collapses the sheet so the chosen stream can be seen.
            mBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED;

        }
        // Of the playback callbacks only reportWarning does anything here.
        mVideoView?.setIscPlayBackListener(object : IscPlayVideoView.IscPlayBackListener {
            override fun backPlaySucc() {

            }

            override fun backViewDestroy() {
            }

            override fun reportWarning() {
                jumpReportWarning()
            }

            override fun suspend() {
            }
        })
        // HD and SD both restart the stream of mPlayBean with the new type.
        mVideoView?.setIscPlayVideoListener(object : IscPlayVideoView.IscPlayVideoListener {
            override fun setVideoHD() {
                mStreamType = 0
                playVideo()
            }

            override fun setVideoSD() {
                mStreamType = 1
                playVideo()
            }

            // Talk locks snap, record and the list; the record path passes false as the second
            // argument instead.
            override fun succTalk() {
                mSnapButton?.isClickable = false
                mVideoButton?.isClickable = false
                mListRecyclerView?.isClickable = false
                mVideoView?.setOtherViewClickable(false, true)
            }

            // On failure the intercom checkbox and the video view's intercom control are both
            // reset.
            override fun failTalk() {
                intercomCheckFlase()
            }

            override fun succRecord() {
                mSnapButton?.isClickable = false
                mIntercomButton?.isClickable = false
                mListRecyclerView?.isClickable = false
                mVideoView?.setOtherViewClickable(false, false)
            }

            override fun failRecord() {
                recordCheckFlase()
            }

            override fun onFinish() {
                finish()
            }

            // Setting isChecked fires onCheckedChanged when the state really changes, so these
            // four calls run the same branches as a tap on the checkbox.
            override fun startVideo() {
                mVideoButton?.isChecked = true
            }

            override fun endVideo() {
                mVideoButton?.isChecked = false
            }


            override fun startIntercom() {
                mIntercomButton?.isChecked = true
            }

            override fun endIntercom() {
                mIntercomButton?.isChecked = false
            }
        })

        mIntercomButton?.setOnCheckedChangeListener(this)
        mVideoButton?.setOnCheckedChangeListener(this)
        mSearchEdit?.addTextChangedListener(this)
    }

    /**
     * Unchecking a checked box runs the unchecked branch of onCheckedChanged, which unlocks the
     * controls and stops the talk; the video view's own intercom control is reset separately.
     */
    private fun intercomCheckFlase() {
        mIntercomButton?.isChecked = false
        mVideoView?.setRightViewIntercomCheck(false)
    }

    /**
     * Unchecking a checked box runs the record branch of onCheckedChanged once more, which calls
     * executeRecordEvent and unlocks the controls.
     */
    private fun recordCheckFlase() {
        mVideoButton?.isChecked = false
        mVideoView?.setRightViewVideoCheck(false)

    }

    /**
     * 设置播放源
     */
    private fun playVideo() {
        // Always replays the camera in mPlayBean with the current mStreamType.
        getVideoUrl(mPlayBean, mStreamType)
    }

    /**
     * 获取监控点播放链接
     */
    private fun getVideoUrl(bean: RecordBean, streamType: Int?) {
        // The point id is captured here so the finally block selects the camera that was
        // requested, even if another request started after this one.
        val pointId = bean.id
        Log.d(TAG, "getVideoUrl: pointId== $pointId---streamType==$streamType")
        // The four blocks are body, error, start and finally; the last one runs after success and
        // after error alike, so the error block clears mUriBean and no earlier link is played.
        rxLifeScope.launch({
            Log.d("RxHttp", "getVideoUrl请求链接为===: " + requestDomain + "/cent-security/camera/get-stream")
            val str: String = RxHttp.get(requestDomain + NetUrl.liveUrl)
                .addHeader("appId", requestHeaderBean.appId)
                .addHeader("IndustryId", requestHeaderBean.IndustryId)
                .addHeader("accessToken", requestHeaderBean.accessToken)
                .addHeader("appkey", requestHeaderBean.appkey)
                .addHeader("clientType", requestHeaderBean.clientType.toString())
                .addHeader("phoneModel", requestHeaderBean.phoneModel)
                .addHeader("system", requestHeaderBean.system)
                .addHeader("version", requestHeaderBean.version)
                .add("pointId", pointId)
                .add("streamType", streamType)
                .add("protocol", "rtsp")
                .toStr().await()
            //使用Gson将返回的json转化为对应的javaBean

            mUriBean = mGson.fromJson<UriBean>(str, UriBean::class.java)
        }, {
            Log.d("RxHttp", "getVideoUrl:请求出错" + it)
            mUriBean = null
        }, {
            Log.d("RxHttp", "getVideoUrl开始请求")
        }, {
            Log.d("RxHttp", "initData: ==结束回调==" + mUriBean?.result)
            // When the link is rejected nothing changes: the selection, mPlayBean and the playing
            // stream stay as they were.
            if (MyUtils.getPreviewUri(mUriBean?.result)) {
                // Marks the camera in the loaded list and updates currentSelectIndex; a search
                // result outside the loaded pages leaves every record unchecked.
                setRecordListCheckId(pointId)
                mIscAdapter?.setPointId(pointId)
                // mPlayBean and the adapter highlight follow pointId, so reports, clarity and
                // intercom go to the camera that plays, a search result beyond the loaded pages too.
                mPlayBean = bean
                mVideoView?.startRealPlay(mUriBean?.result!!, mPlayBean.id.toString())
            }
        })
    }

    //    继续加载数据
    private fun loadMoreList() {
        // Set before launching so a second trigger during the request only closes the spinner.
        mLoadMoreFlag = true
        rxLifeScope.launch({
            Log.d(TAG, "loadMoreList请求链接为===: " + requestDomain + NetUrl.videoListUrl)
//            size	当前页大小	int	10表示10条记录
//current	查询页	int	1表示第一页
            val str = RxHttp.postJson(requestDomain + NetUrl.videoListUrl)
                .addHeader("appId", requestHeaderBean.appId)
                .addHeader("IndustryId", requestHeaderBean.IndustryId)
                .addHeader("accessToken", requestHeaderBean.accessToken)
                .addHeader("appkey", requestHeaderBean.appkey)
                .addHeader("clientType", requestHeaderBean.clientType.toString())
                .addHeader("phoneModel", requestHeaderBean.phoneModel)
                .addHeader("system", requestHeaderBean.system)
                .addHeader("version", requestHeaderBean.version)
                .add("size", mParamsBean?.size)
                .add("current", mCurrent)
                .add("projectId", mParamsBean?.projectId)
                .toStr()
                .await()
            Log.d(TAG, "str===" + str)
            Log.d(TAG, "mParamsBean?.size===" + mParamsBean?.size)
            Log.d(TAG, "mParamsBean?.canPublicAreaMonitoring===" + mParamsBean?.canPublicAreaMonitoring)
            Log.d(TAG, "mParamsBean?.projectId===" + mParamsBean?.projectId)
            Log.d(TAG, "mParamsBean?.organizationIdList===" + mParamsBean?.organizationIdList)
            // Parsing errors thrown here go to the error block like network errors do.
            listBean = mGson.fromJson(str, ListBean::class.java)
        }, {
            Log.d(TAG, "loadMoreList: 请求出错")
            listBean = null
            // Marks the load as failed so the adapter's footer can retry; mCurrent is unchanged,
            // so the retry asks for the same page.
            mIscAdapter?.loadMoreModule?.loadMoreFail()
        }, {
            Log.d(TAG, "loadMoreList: 开始回调")
        }, {
            Log.d(TAG, "loadMoreList: 结束回调")
            // Cleared in the finally block whatever the outcome, so paging can resume after an
            // error.
            mLoadMoreFlag = false
            // Only code 1000 is handled as success here; other codes leave the page number and the
            // list as they were.
            if (listBean?.code == 1000) {
                mCurrent++
                listBean?.result?.records?.let { records ->
                    if (listBean?.result?.records!!.size < mSize) {
                        mIscAdapter?.loadMoreModule?.loadMoreEnd()
                    } else {
                        mIscAdapter?.loadMoreModule?.loadMoreComplete()
                    }
                    // Appends to the adapter's list and then points recordAllBeanList at that
                    // list, so the count and the pinyin indices follow the adapter's data.
                    mIscAdapter?.addData(records)
                    recordAllBeanList =
                        mIscAdapter?.data as ArrayList<RecordBean>
                    mNumberText?.text = getString(R.string.isc_list_number).format(recordAllBeanList.size)
                    initPinYinList(records as ArrayList<RecordBean>)
                }
            } else if (listBean?.code == 9900 || listBean?.code == 9901) {
                // Codes 9900 and 9901 send "reportException" to the Flutter channel and close the
                // screen.
                FlutterPluginJumpToAct.baseChannel?.send("reportException")
                finish()
            }
        })
    }

    //    搜索内容
    private fun searceList(searchName: String) {
        // Blocks load-more while searching; only onTextChanged with an empty text clears this flag
        // again.
        mLoadMoreFlag = true
        rxLifeScope.launch({
            Log.d(TAG, "loadMoreList请求链接为===: " + requestDomain + NetUrl.videoListUrl)
//            size	当前页大小	int	10表示10条记录
//current	查询页	int	1表示第一页
            val str = RxHttp.postJson(requestDomain + NetUrl.videoListUrl)
                .addHeader("appId", requestHeaderBean.appId)
                .addHeader("IndustryId", requestHeaderBean.IndustryId)
                .addHeader("accessToken", requestHeaderBean.accessToken)
                .addHeader("appkey", requestHeaderBean.appkey)
                .addHeader("clientType", requestHeaderBean.clientType.toString())
                .addHeader("phoneModel", requestHeaderBean.phoneModel)
                .addHeader("system", requestHeaderBean.system)
                .addHeader("version", requestHeaderBean.version)
                .add("size", 100)
                .add("current", 1)
                .add("name", searchName)
                .add("projectId", mParamsBean?.projectId)
                .toStr()
                .await()
            Log.d(TAG, "str===" + str)
            Log.d(TAG, "mParamsBean?.size===" + mParamsBean?.size)
            Log.d(TAG, "searchName===" + searchName)
            Log.d(TAG, "mParamsBean?.canPublicAreaMonitoring===" + mParamsBean?.canPublicAreaMonitoring)
            Log.d(TAG, "mParamsBean?.projectId===" + mParamsBean?.projectId)
            Log.d(TAG, "mParamsBean?.organizationIdList===" + mParamsBean?.organizationIdList)
            listBean = mGson.fromJson(str, ListBean::class.java)
        }, {
            Log.d(TAG, "loadMoreList: 请求出错")
            listBean = null
            // The footer is marked failed on error; the displayed list is left as it was.
            mIscAdapter?.loadMoreModule?.loadMoreFail()
        }, {
            Log.d(TAG, "loadMoreList: 开始回调")
        }, {
            Log.d(TAG, "loadMoreList: 结束回调")
            // A search answered after the text has changed again is an older one and is dropped.
            if (listBean?.code == 1000 && searchName == mSearchEdit?.text.toString()) {
                mIscAdapter?.loadMoreModule?.loadMoreComplete()
                listBean?.result?.records?.let { records ->
                    mNumberText?.text = getString(R.string.isc_list_number).format(records.size)
                    // Replaces only the adapter's data; recordAllBeanList keeps the paged list so
                    // clearing the search can show it again.
                    mIscAdapter?.setNewInstance(records as ArrayList<RecordBean>)
                    // The keyword is given to the adapter together with the results.
                    mIscAdapter?.keyword = searchName
                }
            }else if (listBean?.code == 9900 || listBean?.code == 9901) {
                // Same handling of codes 9900 and 9901 as in loadMoreList.
                FlutterPluginJumpToAct.baseChannel?.send("reportException")
                finish()
            }
        })
    }

    /**
     * Fetches a talk link for one point and starts the voice talk as soon as the link is accepted.
     */
    private fun getIntercomUrl(pointId: Int?) {
        rxLifeScope.launch({
            Log.d("RxHttp", "getIntercomUrl请求链接===: " + requestDomain + "/cent-security/camera/get-talk")
            val str: String = RxHttp.get(requestDomain + NetUrl.talkUrl)
                .addHeader("appId", requestHeaderBean.appId)
                .addHeader("IndustryId", requestHeaderBean.IndustryId)
                .addHeader("accessToken", requestHeaderBean.accessToken)
                .addHeader("appkey", requestHeaderBean.appkey)
                .addHeader("clientType", requestHeaderBean.clientType.toString())
                .addHeader("phoneModel", requestHeaderBean.phoneModel)
                .addHeader("system", requestHeaderBean.system)
                .addHeader("version", requestHeaderBean.version)
                .add("pointId", pointId)
                .toStr().await()
            //使用Gson将返回的json转化为对应的javaBean
            Log.d("RxHttp", "请求str===: "+str)
            mIntercomUriBean = mGson.fromJson<UriBean>(str, UriBean::class.java)
        }, {
            Log.d("RxHttp", "initData:请求出错" + it)
            // Cleared so the finally block rejects the attempt instead of reusing an earlier link.
            mIntercomUriBean = null
        }, {
            Log.d("RxHttp", "getIntercomUrl开始请求")
        }, {

            if (MyUtils.getPreviewUri(mIntercomUriBean?.result)) {
                //                拿到链接后立即进行播放
                mVideoView?.startVoiceTalk(mIntercomUriBean?.result!!)
            } else {
                // Unchecking runs the unchecked intercom branch of onCheckedChanged, which unlocks
                // the controls and calls stopVoiceTalk.
                mIntercomButton?.isChecked = false
                mVideoView?.setRightViewIntercomCheck(false)
            }
        })
    }

    /**
     * Runs only when the activity handles the rotation itself; the layout params are changed in
     * place.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val layoutParams = mVideoView?.layoutParams
        if (ScreenUtils.isPortrait()) {
            mVideoView?.viewWYShowPortrait()
            MyUtils.showSystemUI(this)
            // Back in portrait the screen height differs, so the peek height is worked out again
            // and the sheet is collapsed.
            setBehaviorHeight(BottomSheetBehavior.STATE_COLLAPSED)
            showOrHideControlArea(true)
            // Portrait puts the player back to 280 dp; landscape gives it the full screen height
            // and hides the list, the sheet and the controls.
            layoutParams!!.height = SizeUtils.dp2px(280f)
        } else if (ScreenUtils.isLandscape()) {
            mVideoView?.viewWYShowLandscape()
            MyUtils.hideSystemUI(this)
            showOrHideControlArea(false)
            layoutParams!!.height = ScreenUtils.getScreenHeight()
        }
    }

    /**
     * Handles clicks by view id; the arrow collapses through setBehaviorHeight, so the peek height
     * is refreshed, and it only expands from the collapsed state.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.isc_ac_button_snap -> mVideoView?.executeCaptureEvent()
            R.id.isc_ac_button_waring_report -> {
                jumpReportWarning()
            }
            R.id.isc_wy_bottom_arrows -> {
                if (mBehaviorState == "STATE_EXPANDED") {
                    setBehaviorHeight(BottomSheetBehavior.STATE_COLLAPSED)
                } else if (mBehaviorState == "STATE_COLLAPSED") {
                    mBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
            R.id.isc_wy_cancel_search_tv -> {
                // Emptying the text fires onTextChanged, which restores the full paged list and
                // reopens load-more.
                mSearchEdit?.setText("")
                MyUtils.hideSoftKeyboard(this)
            }
        }
    }

    /**
     * Saves the current frame, sends the camera's id, address and organization to the Flutter
     * channel with route WY_LIVE, then brings the Flutter task forward when a task id is stored.
     */
    private fun jumpReportWarning() {
        Log.d(TAG, "onClick: 上报异常")
        mVideoView?.savePic2Local(mPlayBean.id.toString())
        val map = HashMap<String, Any?>()
        map["flag"] = "reportException"
        map["machineId"] = mPlayBean.id
        map["fullAddress"] = mPlayBean.fullAddress
        map["organizationId"] = mPlayBean.organizationId
        map["route"] = "WY_LIVE"
        FlutterPluginJumpToAct.baseChannel?.send(map) {
            Log.d(TAG, "onClick: ---FlutterPluginJumpToAct")
        }

//       Flutter APP 在后台的时候，重新打开APP
        if (HikApplication.flutterTaskId != 0) {
            // moveTaskToFront takes the stored task id; 0 is treated as no task.
            val activityManager = HikApplication.instance().getSystemService(
                Context.ACTIVITY_SERVICE
            ) as ActivityManager
            activityManager.moveTaskToFront(HikApplication.flutterTaskId, 0)
        }
    }

    /**
     * In portrait, back returns the local picture path as the result and closes; in landscape it
     * only turns the player back to portrait.
     */
    override fun onBackPressed() {
        if (ScreenUtils.isPortrait()) {
            val intent = Intent()
            intent.putExtra("path", mVideoView?.mLocalPicPath)
            setResult(Activity.RESULT_OK, intent)
            super.onBackPressed()
        } else if (ScreenUtils.isLandscape()) {
            mVideoView?.toPortrait()
        }
    }

    /**
     * Shows or hides the list, the count, the control bar and the bottom sheet together.
     */
    private fun showOrHideControlArea(isShow: Boolean) {
        val visibility = if (isShow) View.VISIBLE else View.GONE
        mBottomControlLayout?.visibility = visibility
        mNumberText?.visibility = visibility
        mBottomView?.visibility = visibility
        mListRecyclerView?.visibility = visibility
        mBottomLayout?.visibility = visibility
    }

    /**
     * Intercom: when checked, the talk link is fetched at once if RECORD_AUDIO is granted,
     * otherwise after the permission request; a denial unchecks the box again.
     */
    override fun onCheckedChanged(cb: CompoundButton?, check: Boolean) {
        Log.d(TAG, "onCheckedChanged: 进入onCheckedChanged方法喵喵喵---$check")
        when (cb?.id) {
            R.id.isc_ac_button_intercom ->
                if (check) {
                    if (PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
                        getIntercomUrl(mPlayBean.id)
                    } else {
                        PermissionUtils.permission(Manifest.permission.RECORD_AUDIO)
                            .callback(object : PermissionUtils.SimpleCallback {
                                override fun onGranted() {
                                    getIntercomUrl(mPlayBean.id)
                                }

                                override fun onDenied() {
                                    ToastUtils.showShort("打开权限失败,无法开启对讲")
                                    intercomCheckFlase()
                                }
                            }).request()

                    }
                } else {
                    // Unchecked intercom unlocks snap, record and the list, then stops the talk.
                    mSnapButton?.isClickable = true
                    mVideoButton?.isClickable = true
                    mListRecyclerView?.isClickable = true
                    mVideoView?.setOtherViewClickable(true, true)
                    mVideoView?.stopVoiceTalk()
                }
            // Record: both branches call executeRecordEvent, so the call is used as a start/stop
            // toggle, and unchecking also unlocks the controls.
            R.id.isc_ac_button_get_video ->
                if (check) {
//            开始录像
                    mVideoView?.executeRecordEvent()
                } else {
                    mVideoView?.executeRecordEvent()
                    mSnapButton?.isClickable = true
                    mIntercomButton?.isClickable = true
                    mListRecyclerView?.isClickable = true
                    mVideoView?.setOtherViewClickable(true, false)
                }
        }
    }

    /**
     * The player follows the activity lifecycle through these two calls.
     */
    override fun onPause() {
        super.onPause()
        mVideoView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        mVideoView?.onResume()
    }

    override fun onDestroy() {
        Log.d("print", "onDestroy: onDestroy")
        // Sends "reload" to the Flutter channel whenever this screen is destroyed.
        FlutterPluginJumpToAct.baseChannel?.send("reload")
        super.onDestroy()
    }

    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
    /**
     * Every change sends a fresh search, so typing "ab" sends "a" then "ab"; if the answer for "a"
     * comes last, searceList drops it because the box no longer reads "a".
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        Log.d(TAG, "onTextChanged: ===$s")
        // The cancel text is shown only while the box holds text.
        if (s!!.length > 0) {
            mBehaviorCancelText?.visibility = View.VISIBLE
        } else {
            mBehaviorCancelText?.visibility =  View.GONE
        }
        // Empty text clears the search state: load-more is reopened, the keyword is cleared and
        // the paged list and its count come back.
        if (s.toString() == "") {
            mLoadMoreFlag = false
            mIscAdapter?.loadMoreModule?.isEnableLoadMore = true
            mIscAdapter?.keyword = ""
            mIscAdapter?.setNewInstance(recordAllBeanList)
            mNumberText?.text = getString(R.string.isc_list_number).format(recordAllBeanList.size)
        } else {
            // Load-more is disabled for the whole time the box is not empty.
            mIscAdapter?.loadMoreModule?.isEnableLoadMore = false
            searceList(s.toString())
        }

    }


    override fun afterTextChanged(s: Editable?) {
        Log.d(TAG, "afterTextChanged: ===$s")

    }

    /**
     * 查询是否存在
     */
    @Synchronized
    private fun getSearchList(key: String) {
        Log.d(TAG, "getSearchList: recordAllBeanList===" + recordAllBeanList.indices)
        Log.d(TAG, "getSearchList: pinyinList===" + pinyinList.indices)
        recordSearchBeanList.clear()
        for (i in recordAllBeanList.indices) {
            if (recordAllBeanList[i].name.contains(key)) {
                recordSearchBeanList.add(recordAllBeanList[i])
            }
            if (pinyinList[i].contains(key.toLowerCase()) && !recordSearchBeanList
                    .contains(recordAllBeanList[i])
            ) {
                recordSearchBeanList.add(recordAllBeanList[i])
            }
        }
        // Whether the full list or the matches are shown depends on the text in the box, not on
        // key.
        if (StringUtils.isEmpty(Objects.requireNonNull(mSearchEdit?.text).toString())) {
            mIscAdapter?.keyword = ""
            mIscAdapter?.setNewInstance(recordAllBeanList)
        } else {
            mIscAdapter?.keyword = key
            mIscAdapter?.setNewInstance(recordSearchBeanList)
        }
    }
}
