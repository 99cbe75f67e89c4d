/*
 * Shows a live video player with a draggable bottom-sheet list of video points, wrapped as a
 * Flutter platform view. The constructor parses JSON arguments into the record list and request
 * headers, builds the list, registers listeners and plays the record at currentSelectIndex. Each
 * stream change goes through getVideoUrl or getIntercomUrl: a coroutine sends a GET and stores the
 * parsed reply in a field, then a final callback checks it with getPreviewUri before the player is
 * started. Talk and record each lock the other controls through player callbacks, and unchecking
 * their box unlocks them. currentSelectIndex always indexes recordAllBeanList, never the filtered
 * search list.
 */
package com.example.property_integrated_project.yuntong.flutterview.property.view

import android.Manifest
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.example.property_integrated_project.R
import com.example.property_integrated_project.yuntong.back.IscWyPlayAdapter
import com.example.property_integrated_project.yuntong.base.NetUrl
import com.example.property_integrated_project.yuntong.bean.IscBean
import com.example.property_integrated_project.yuntong.bean.RecordBean
import com.example.property_integrated_project.yuntong.bean.RequestHeaderBean
import com.example.property_integrated_project.yuntong.bean.UriBean
import com.example.property_integrated_project.yuntong.utils.PinYin
import com.example.property_integrated_project.yuntong.widget.ClearTextEditText
import com.example.property_integrated_project.yuntong.widget.IscPlayVideoView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.rxlife.coroutine.RxLifeScope

import io.flutter.plugin.platform.PlatformView

import java.util.Locale
import java.util.Objects

import kotlinx.coroutines.Job

import rxhttp.toStr
import rxhttp.wrapper.param.RxHttp

/**
 * Built from Flutter creation arguments: requestHeader and dataDic are JSON strings, requestDomain
 * is prefixed to every request path, and currentSelectIndex picks the first record to play, so it
 * must be a valid index into the parsed records.
 */
class WyLivePlatformView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, requestHeader: String, dataDic: String, otherParams: String, requestDomain: String, currentSelectIndex: Int):
    LinearLayout(context, attrs, defStyleAttr), PlatformView, CompoundButton.OnCheckedChangeListener, TextWatcher,
    View.OnClickListener{
    private val TAG = "print"
    private var mTopLayout: LinearLayout? = null

    //  播放器窗口
    private var mVideoView: IscPlayVideoView? = null

    //  快照 对讲 录像 的按钮
    private var mSnapButton: ImageButton? = null
    /**
     * Checked while a talk runs; the list ignores row clicks while this box or mVideoButton is
     * checked.
     */
    private var mIntercomButton: CheckBox? = null
    /**
     * Checked while recording; the player's startVideo and endVideo callbacks keep it in step with
     * the real state.
     */
    private var mVideoButton: CheckBox? = null

    //  底部 BottomSheetDialog
    private var mNumberText: TextView? = null
    private var mListRecyclerView: RecyclerView? = null
    /**
     * Drives the bottom sheet around mBottomLayout; its peek height is set once in initView.
     */
    private var mBehavior: BottomSheetBehavior<*>? = null
    private var mBottomLayout: LinearLayout? = null
    private var mBottomControlLayout: LinearLayout? = null
    private var mBottomView: View? = null

    //  播放视频资源类型。0 为高清 主 码流，1 为标清 辅 码流
    private var mStreamType: Int = 0

    //  搜索
    private var mSearchEdit: ClearTextEditText? = null

    //  录像/监控列表数据
    private var mIscAdapter: IscWyPlayAdapter? = null
    /**
     * Every record in dataDic order; the adapter, selection flags and currentSelectIndex all refer
     * to this list.
     */
    private var recordAllBeanList: ArrayList<RecordBean> = ArrayList()
    /**
     * Filtered subset rebuilt on every search; holds references to the same beans as
     * recordAllBeanList.
     */
    private var recordSearchBeanList: ArrayList<RecordBean> = ArrayList()
    /**
     * Parallel to recordAllBeanList: entry i belongs to record i, and getSearchList indexes both
     * lists with the same i.
     */
    private val pinyinList = ArrayList<String>()

    private val mGson = Gson()
    /**
     * Parsed data holder whose records fill recordAllBeanList.
     */
    private var iscBean: IscBean? = null
    /**
     * Supplies the header values sent with both the live and the talk request.
     */
    private var requestHeaderBean: RequestHeaderBean? = null
    private var currentSelectIndex: Int? = null
    private var requestDomain: String? = null

    /**
     * Parsing has to come before initView, which reads iscBean and requestHeaderBean immediately.
     */
    init {
        iscBean =  mGson.fromJson(dataDic, IscBean::class.java)
        requestHeaderBean =  mGson.fromJson(requestHeader, RequestHeaderBean::class.java)
        this.currentSelectIndex = currentSelectIndex
        this.requestDomain = requestDomain
        initView()
    }
    
    private fun initView() {
        inflate(context, R.layout.isc_wy_preview_layout, this)

        //  数据 展示
        recordAllBeanList = iscBean?.records as ArrayList<RecordBean>
        // Filled in record order so pinyinList[i] matches recordAllBeanList[i]; names are trimmed
        // first so leading spaces do not change the letters.
        for (i in 0 until recordAllBeanList.size) {
            pinyinList.add(PinYin.getFirstLetter(recordAllBeanList[i].name.trim()))
        }

        //  播放器空间
        mVideoView = findViewById(R.id.isc_ac_frame_layout)
        mSnapButton = findViewById(R.id.isc_ac_button_snap)
        mIntercomButton = findViewById(R.id.isc_ac_button_intercom)
        mVideoButton = findViewById(R.id.isc_ac_button_get_video)
        mNumberText = findViewById(R.id.isc_control_layout_text)
        mListRecyclerView = findViewById(R.id.isc_ac_recycle)
        mBottomControlLayout = findViewById(R.id.isc_control_layout_bottom)
        mBottomView = findViewById(R.id.isc_control_layout_view)
        mListRecyclerView?.layoutManager = LinearLayoutManager(context)
        // The adapter starts on the full list, so the isCheck flags set on these beans later
        // appear after notifyDataSetChanged.
        mIscAdapter = IscWyPlayAdapter(recordAllBeanList)
        mListRecyclerView?.adapter = mIscAdapter
        // The count is the total number of records and is not changed by searching.
        mNumberText?.text = String.format(context.getString(R.string.isc_list_number), recordAllBeanList.size)
        mBottomLayout = findViewById<View>(R.id.isc_wy_child_bottom_layout) as LinearLayout
        mTopLayout = findViewById<View>(R.id.isc_wy_preview_top_layout) as LinearLayout
        mSearchEdit = findViewById<View>(R.id.isc_wy_search_et) as ClearTextEditText

        //  获取顶部高度
        mTopLayout?.measure(0,0)
        val mTopLayoutHeight = mTopLayout?.measuredHeight

        //  底部高度
        mBehavior = BottomSheetBehavior.from<LinearLayout>(mBottomLayout!!)
        mBehavior?.setState(BottomSheetBehavior.STATE_COLLAPSED)
        // The collapsed sheet fills the screen below the top area, e.g. a 2000 px screen with a
        // 600 px top layout gives a 1400 px peek height.
        mBehavior?.setPeekHeight(ScreenUtils.getScreenHeight() - mTopLayoutHeight!!)

        // Flags the initial selection before the listeners and first request; playVideo needs
        // currentSelectIndex to be set and in range.
        setRecordListCheck()
        initListener()
        playVideo()
    }

    /**
     * 选中录像/监控
     */
    private fun setRecordListCheck() {
        for (i in recordAllBeanList.indices) {
            var bean: RecordBean = recordAllBeanList[i]
            // Only the bean at the current index is checked, e.g. index 2 checks the third record;
            // a null index leaves every bean unchecked.
            bean.isCheck = currentSelectIndex != null && currentSelectIndex!! ==  i
        }
    }
    /**
     * 根据 ID 选中录像/监控
     */
    private fun setRecordListCheckId(id: Int?) {
        for (i in recordAllBeanList.indices) {
            val pid = recordAllBeanList[i].id
            // Every bean with a matching id is checked and currentSelectIndex moves to the last
            // match; with no match every bean is unchecked and the index keeps its old value.
            if (pid == id) {
                currentSelectIndex = i
                recordAllBeanList[i].isCheck = true
            } else {
                recordAllBeanList[i].isCheck = false
            }
        }
    }
    
    private fun initListener() {
        //  快照
        mSnapButton?.setOnClickListener(this)
        //  上报、底部箭头、取消搜索: the layout's android:onClick looks in the host activity, which has no onClick
        for (id in intArrayOf(R.id.isc_ac_button_waring_report, R.id.isc_wy_bottom_arrows, R.id.isc_wy_cancel_search_tv)) {
            findViewById<View>(id).setOnClickListener(this)
        }
        //  底部监听
        mBehavior?.addBottomSheetCallback(object:
            BottomSheetBehavior.BottomSheetCallback() {
            // Only logs the state; no code here reacts to the sheet opening or closing.
            override fun onStateChanged(view: View, state: Int) {
                Log.d(TAG, "onStateChanged: onStateChanged---newState---$state")
                val stateName = when (state) {
                    BottomSheetBehavior.STATE_DRAGGING -> "STATE_DRAGGING"
                    BottomSheetBehavior.STATE_SETTLING -> "STATE_SETTLING"
                    BottomSheetBehavior.STATE_EXPANDED -> "STATE_EXPANDED"
                    BottomSheetBehavior.STATE_COLLAPSED -> "STATE_COLLAPSED"
                    BottomSheetBehavior.STATE_HIDDEN -> "STATE_HIDDEN"
                    else -> ""
                }
                Log.d(TAG, "onStateChanged: $stateName")
            }

            override fun onSlide(i: View, slideOffset: Float) {
                Log.d(TAG, "onSlide: onSlide---$slideOffset")
            }
        })
        //  点击列表跳转获取 URL
        mIscAdapter?.setClickListener { position ->
            // The list is locked while talking or recording, as succTalk and succRecord say.
            if (mIntercomButton?.isChecked == true || mVideoButton?.isChecked == true) return@setClickListener
            mVideoView?.resetClarityText()
            // A new point always starts in HD (stream 0), which matches the clarity label reset
            // just above.
            mStreamType = 0
            // The rows are the search results while the box holds text, as getSearchList shows them.
            val shown = if (StringUtils.isEmpty(mSearchEdit?.text.toString())) recordAllBeanList else recordSearchBeanList
            // The id is passed rather than the row, because getVideoUrl finds the matching index
            // in the full list only after the stream is accepted.
            getVideoUrl(shown[position].id, mStreamType)
        }
        //  getUrl 切换清晰度
        mVideoView?.setIscPlayVideoListener(object : IscPlayVideoView.IscPlayVideoListener {
            // Re-requests the current selection with the new stream type; the selection itself
            // does not change.
            override fun setVideoHD() {
                mStreamType = 0
                playVideo()
            }

            override fun setVideoSD() {
                mStreamType = 1
                playVideo()
            }

            // Locks snapshot, recording and the list during a talk; the second argument to
            // setOtherViewClickable is true for talk and false for recording, here and in the
            // unlock branches.
            override fun succTalk() {
                mSnapButton?.isClickable = false
                mVideoButton?.isClickable = false
                mListRecyclerView?.isClickable = false
                mVideoView?.setOtherViewClickable(false, true)
            }

            override fun failTalk() {
                // Unchecks the intercom box and the player's own intercom toggle together.
                intercomCheckFlase()
            }

            // Mirrors succTalk for recording, this time locking the intercom box.
            override fun succRecord() {
                mSnapButton?.isClickable = false
                mIntercomButton?.isClickable = false
                mListRecyclerView?.isClickable = false
                mVideoView?.setOtherViewClickable(false, false)
            }

            override fun failRecord() {
                recordCheckFlase()
            }

            override fun startVideo() {
                // Setting isChecked calls onCheckedChanged whenever the value actually changes, so
                // this also runs the record branch there.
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

            override fun onFinish() {
            }

        })
        //  Checkbox 监听
        mIntercomButton?.setOnCheckedChangeListener(this)
        mVideoButton?.setOnCheckedChangeListener(this)
        //  搜索框监听
        mSearchEdit?.addTextChangedListener(this)
    }


    /**
     * 播放失败，反选对讲按钮
     */
    private fun intercomCheckFlase() {
        // If the box was checked, this fires onCheckedChanged(false), which unlocks the controls
        // and stops the talk; the second line keeps the player's toggle in the same state.
        mIntercomButton?.isChecked = (false)
        mVideoView?.setRightViewIntercomCheck(false)
    }

    /**
     * 播放失败，反选录像按钮
     */
    private fun recordCheckFlase() {
        mVideoButton?.isChecked = (false)
        mVideoView?.setRightViewVideoCheck(false)
    }

    // 切换视频调用
    private fun playVideo() {
        // Always plays from the full list, so currentSelectIndex must be non-null and less than
        // the record count.
        getVideoUrl(recordAllBeanList[currentSelectIndex!!].id, mStreamType)
    }
    /**
     * 获取视频UIR
     *
     * @param pointId 视频点位 Id
     */
    private fun getVideoUrl(pointId: Int?, streamType: Int?) {
        //输入参数：appId，accessToken，appKey,pointId,streamType
        //格式：rtsp
        RxLifeScope().launch({
            // The domain is joined to the live path; every header value comes from
            // requestHeaderBean, with clientType turned into a string.
            val request =  RxHttp.get(requestDomain + NetUrl.liveUrl)
                .addHeader("appId", requestHeaderBean?.appId)
                .addHeader("IndustryId", requestHeaderBean?.IndustryId)
                .addHeader("accessToken", requestHeaderBean?.accessToken)
                .addHeader("appkey", requestHeaderBean?.appkey)
                .addHeader("clientType",
                    requestHeaderBean?.clientType.toString())
                .addHeader("phoneModel", requestHeaderBean?.phoneModel)
                .addHeader("system", requestHeaderBean?.system)
                .addHeader("version", requestHeaderBean?.version)
                .add("pointId", pointId)
                .add("streamType", streamType)
                .add("protocol", "rtsp")
                .toStr()
            // Suspends until the reply body arrives; the whole text is parsed into UriBean and
            // kept in mUriBean for the final callback.
            val await = request.await()
            mUriBean = mGson.fromJson(await, UriBean::class.java)
        },

            {
                Log.d("RxHttp", "initData: ==it.localizedMessage==${it.localizedMessage}")
                mUriBean = null
            }, {

            }, {
             // This last block runs after both success and failure. Selection and playback go
             // ahead only when getPreviewUri accepts the stored result, which a failure cleared.
             Log.d("RxHttp", "initData: ==结束回调==${mUriBean?.result}")
            // The selection moves before playback starts, so the id passed to startRealPlay comes
            // from the record that was just requested whenever its id was found.
            if (getPreviewUri(mUriBean?.result)) {
                setRecordListCheckId(pointId)
                mIscAdapter?.notifyDataSetChanged()
                mVideoView
                    ?.startRealPlay(mUriBean?.result!!,
                        recordAllBeanList[currentSelectIndex!!].id.toString())
            }
        })
    }

    /**
     * Holds the reply between the request block and the final block of getVideoUrl.
     */
    private var mUriBean:UriBean? = null
    /**
     * Holds the talk reply in the same way for getIntercomUrl.
     */
    private var mIntercomUriBean:UriBean? = null
    /**
     * Kept so that dispose can cancel a talk request that is still pending.
     */
    private var intercomLaunch: Job? = null
    /**
     * 获取对讲URI
     *
     * @param pointId 视频点位 Id
     */
    private fun getIntercomUrl(pointId: Int?) {
        // The job is stored before the request runs, so cancelling it in dispose can stop the
        // await.
        intercomLaunch = RxLifeScope().launch({
            val request = RxHttp.get(requestDomain + NetUrl.talkUrl)
                .addHeader("appId", requestHeaderBean?.appId)
                .addHeader("IndustryId", requestHeaderBean?.IndustryId)
                .addHeader("accessToken", requestHeaderBean?.accessToken)
                .addHeader("appkey", requestHeaderBean?.appkey)
                .addHeader("clientType",
                    requestHeaderBean?.clientType.toString())
                .addHeader("phoneModel", requestHeaderBean?.phoneModel)
                .addHeader("system", requestHeaderBean?.system)
                .addHeader("version", requestHeaderBean?.version)
                .add("pointId", pointId)
                .toStr()
            val await = request.await()
            mIntercomUriBean = mGson.fromJson(await, UriBean::class.java)
        },

            {
                Log.d("RxHttp", "initData: ==it.localizedMessage==${it.localizedMessage}")
                mIntercomUriBean = null
            }, {

            }, {
            // On a bad or missing address both the box and the player toggle are unchecked;
            // unchecking the box fires onCheckedChanged(false), which unlocks the controls.
            if (getPreviewUri(mIntercomUriBean?.result)) {
                mVideoView?.startVoiceTalk(mIntercomUriBean?.result!!)
            } else {
                mIntercomButton?.isChecked = false
                mVideoView?.setRightViewIntercomCheck(false)
            }
        })
    }

    /**
     * 校验 URI
     *
     * @param uri 视频推流地址
     * @return
     */
    private fun getPreviewUri ( uri:String?): Boolean {
        Log.d(TAG, "getPreviewUri: uri===$uri")
        // TextUtils.isEmpty is true for both null and an empty string, so a failed request and an
        // empty result both stop here.
        if (TextUtils.isEmpty(uri)) {
            ToastUtils.showShort("URI不能为空")
            return false
        }
        // A case-sensitive substring test anywhere in the value; a value without "rtsp" is
        // rejected with a toast.
        if (uri!!.contains("rtsp") == false) {
            ToastUtils.showShort("非法URI")
            return false
        }
        return true
    }

    override fun onCheckedChanged(cb: CompoundButton?, check: Boolean) {
        Log.d(TAG, "onCheckedChanged: 进入onCheckedChanged方法嘀嘀嘀---$check")
        // Dispatches on view id because one listener serves both the intercom box and the record
        // box.
        when (cb?.id) {
            //  对讲
            R.id.isc_ac_button_intercom -> {
                if (check) {
                    // With RECORD_AUDIO already granted the talk address is fetched at once;
                    // otherwise it is fetched only after the user grants it, and a denial unchecks
                    // the box.
                    if (PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
                        // The talk always targets the current selection in the full list.
                        getIntercomUrl(recordAllBeanList.get(currentSelectIndex!!).id)
                    } else {
                        PermissionUtils.permission(Manifest.permission.RECORD_AUDIO)
                            .callback(object :
                                PermissionUtils.SimpleCallback {
                                override fun onGranted() {
                                    getIntercomUrl(recordAllBeanList.get(currentSelectIndex!!).id)
                                }

                                override fun onDenied() {
                                    ToastUtils.showShort("打开权限失败,无法开启对讲")
                                    intercomCheckFlase()
                                }
                            })
                            .request()
                    }
                } else {
                    //  解锁 视频参数
                    mSnapButton?.isClickable = (true)
                    mVideoButton?.isClickable = (true)
                    mListRecyclerView?.isClickable = (true)
                    mVideoView?.setOtherViewClickable(true, true)
                    //  告诉功能模块关闭对讲。
                    mVideoView?.stopVoiceTalk();
                }
            }
            //  录像/监控
            R.id.isc_ac_button_get_video -> {
                // Both branches make the same executeRecordEvent call; only the unchecked branch
                // also unlocks the other controls.
                if (check) {
                    //  去录像
                    mVideoView?.executeRecordEvent()
                } else {
                    //  停止接口录像
                    mVideoView?.executeRecordEvent()
                    //  解锁 视频参数
                    mSnapButton?.isClickable = (true)
                    mIntercomButton?.isClickable = (true)
                    mListRecyclerView?.isClickable = (true)
                    mVideoView?.setOtherViewClickable(true, false)
                }
            }
            else -> {}
        }
    }


    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

    }

    /**
     * Each edit reruns the whole search, and p0 holds the full current text, not only the changed
     * part.
     */
    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        getSearchList(p0.toString())
    }

    override fun afterTextChanged(p0: Editable?) {
    }
    /**
     * 匹配搜索 录像/监控
     *
     * @param key
     */
    @Synchronized
    private fun getSearchList(key: String) {
        // The result list is rebuilt from empty each time, so matches never build up across
        // keystrokes.
        recordSearchBeanList.clear()
        //  匹配录像/监控 Name
        for (i in recordAllBeanList.indices) {
            // Name matching is case-sensitive, and an empty key matches every name.
            if (recordAllBeanList[i].name.contains(key)) {
                recordSearchBeanList.add(recordAllBeanList[i])
            }
            //  进行匹配拼音
            if (pinyinList[i].contains(key.lowercase(Locale.getDefault()))) {
                //  包含重复数据
                if (!recordSearchBeanList.contains(recordAllBeanList[i])) {
                    recordSearchBeanList.add(recordAllBeanList[i])
                }
            }
        }
        // Empty box text shows the full list with no keyword. Otherwise the matches are shown; for
        // example, key "ZD" also matches any pinyin entry that contains "zd".
        if (StringUtils.isEmpty(Objects.requireNonNull(mSearchEdit?.text).toString())) {
            mIscAdapter?.keyword = ""
            mIscAdapter?.setNewData(recordAllBeanList)
        } else {
            mIscAdapter?.keyword = key
            mIscAdapter?.setNewData(recordSearchBeanList)
        }
    }

    /**
     * Flutter embeds this LinearLayout itself as the native view.
     */
    override fun getView(): View {
        return this
    }

    override fun dispose() {
        // Flutter is done with the view: a pending talk request ends, and so does a running talk.
        intercomLaunch?.cancel()
        mVideoView?.stopVoiceTalk()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // The snapshot is handed to the player; while a talk or recording runs, the button is
            // made unclickable and this handler is not reached.
            R.id.isc_ac_button_snap -> {  // 截图
                mVideoView?.executeCaptureEvent()
            }else -> {}
        }
    }
}
