/*
 * Plays a live camera stream for one entry of a camera record list passed in the launching Intent.
 * It lets the user switch cameras or stream quality, talk, record and take snapshots, and hands a
 * picture path back as its result. onCreate reads the extras, marks the chosen record, builds the
 * views and listeners, then requests a stream address. getVideoUrl and getIntercomUrl send the
 * header values to requestDomain and pass a checked rtsp address to IscPlayVideoView.
 * currentSelectIndex, mStreamType and both UriBean fields are shared by list clicks, quality
 * callbacks and request completions, while talk and record lock out each other and the snapshot
 * button.
 */
package com.example.property_integrated_project.yuntong.live

import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.example.property_integrated_project.R
import com.example.property_integrated_project.yuntong.base.NetUrl
import com.example.property_integrated_project.yuntong.bean.IscBean
import com.example.property_integrated_project.yuntong.bean.RecordBean
import com.example.property_integrated_project.yuntong.bean.RequestHeaderBean
import com.example.property_integrated_project.yuntong.bean.UriBean
import com.example.property_integrated_project.yuntong.widget.IscPlayVideoView
import com.google.gson.Gson

import java.util.ArrayList

import rxhttp.toStr
import rxhttp.wrapper.param.RxHttp

/**
 * Implements OnCheckedChangeListener so that both the talk and record checkboxes are routed into
 * onCheckedChanged, which tells them apart by view id.
 */
class YZIscLiveActivity : AppCompatActivity(),CompoundButton.OnCheckedChangeListener{
    private val TAG: String = "print"
    private lateinit var  recordBeans :ArrayList<RecordBean>
    /**
     * Position in recordBeans of the camera being shown. It starts from the Intent extra,
     * defaulting to 0, and later changes only after a stream request succeeds, through
     * setRecordListCheckId. Several methods dereference it with !!, relying on onCreate having set
     * it.
     */
    private var currentSelectIndex :Int?= null
    private var iscBean : IscBean? = null
    private var requestDomain : String?= null
    private lateinit var requestHeaderBean : RequestHeaderBean
    private var mGson  = Gson()
    /**
     * 0 after setVideoHD and 1 after setVideoSD; a list click resets it to 0.
     */
    private var mStreamType = 0
    /**
     * Parsed reply of the last stream request, set to null when that request fails.
     */
    private var mUriBean : UriBean?= null
    /**
     * Parsed reply of the last talk request, kept apart from mUriBean so talking does not
     * overwrite the stream address.
     */
    private var mIntercomUriBean : UriBean?= null
    private var mIscAdapter  :IscPlayAdapter?= null
    //UI
    private var mVideoView : IscPlayVideoView? = null
    private var mSnapButton : ImageButton? = null
    private var mIntercomButton : CheckBox? = null
    private var mVideoButton : CheckBox? = null
    private var mNumberText : TextView? = null
    private var mListRecyclerView : RecyclerView ?= null
    private var mBottomControlLayout : LinearLayout ?= null
    private var mBottomView : View ?= null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.isc_preview_layout)
        currentSelectIndex = intent.getIntExtra("currentSelectIndex" , 0)
        requestDomain = intent.getStringExtra("requestDomain")
        // The non-null cast makes this extra required: the activity cannot start without a
        // RequestHeaderBean.
        requestHeaderBean = intent.getSerializableExtra("requestHeaderBean") as RequestHeaderBean
        iscBean = intent.getSerializableExtra("iscBean") as IscBean?
        Log.d(TAG, "onCreate: ==${iscBean?.records?.size}")
        Log.d(TAG, "onCreate: ==${currentSelectIndex}")
        Log.d(TAG, "onCreate: ==${ requestDomain }")
        Log.d(TAG, "onCreate: ==${requestHeaderBean}")
        // Requires iscBean and its records to be present and to be an ArrayList, or the cast
        // throws before any view is built.
        recordBeans = iscBean?.records as ArrayList<RecordBean>
        //根据传进来的index初始化
        Log.d(TAG, "onCreate: ==${recordBeans}")
        // Order matters: the initial check marks must exist before initView hands the list to the
        // adapter, listeners need the views found in initView, and playVideo needs both.
        setRecordListCheck()
        initView()
        initListener()
        playVideo()
    }

    /**
     * 初始化哪个item被选中状态
     */
    private fun setRecordListCheck( ){
        // Marks by position: with index 2 and four records, only record 2 has isCheck true. An
        // index past the end leaves every record unchecked.
        for (i in 0 until  recordBeans.size){
            val recordBean =recordBeans.get(i)
            recordBean.apply {
                this.isCheck = currentSelectIndex ==  i
            }
        }
    }

    /**
     * 根据id设置item被选中状态
     */
    private fun setRecordListCheckId( id : Int ?){
        // Marks by id rather than by position and moves currentSelectIndex to the matching
        // position. If no id matches, every record is unchecked and currentSelectIndex keeps its
        // old value; if ids repeat, the last match wins.
        for (i in 0 until  recordBeans.size){
            if(recordBeans.get(i).id ==  id){
                currentSelectIndex = i
                recordBeans.get(i).isCheck = true
            }else{
                recordBeans.get(i).isCheck = false
            }
        }
    }

    private fun initListener() {
        // i is the clicked adapter position. A new camera always starts in HD with the clarity
        // label reset, but the selection only moves once its stream address proves valid.
        mIscAdapter?.setClickListener { i ->
            // The list is locked while talking or recording, as succTalk and succRecord say.
            if (mIntercomButton?.isChecked == true || mVideoButton?.isChecked == true) return@setClickListener
            mVideoView?.resetClarityText()
            mStreamType = 0
            getVideoUrl(recordBeans[i].id , mStreamType)
        }
        // Both overrides only log; scrolling changes no state.
        mListRecyclerView?.addOnScrollListener(object :  RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                Log.d(TAG, "onScrollStateChanged: dx==${dx}" )
                Log.d(TAG, "onScrollStateChanged: dy==${dy}" )
            }
        })
        // Callbacks raised by the player view, which this activity turns into replays, lock
        // changes or checkbox updates.
        mVideoView?.setIscPlayVideoListener(object : IscPlayVideoView.IscPlayVideoListener{
            override fun onFinish() {
               finish()
            }

            // Replays the current camera with the new quality, because playVideo reads
            // currentSelectIndex and mStreamType.
            override fun setVideoHD() {
                mStreamType = 0
                playVideo()
            }

            override fun setVideoSD() {
                mStreamType = 1
                playVideo()
            }

            // While talking, snapshot, record and the list are locked. The second argument to
            // setOtherViewClickable is true on every talk path and false on every record path.
            override fun succTalk() {
                mSnapButton?.setClickable(false)
                mVideoButton?.setClickable(false)
                mListRecyclerView?.setClickable(false)
                mVideoView?.setOtherViewClickable(false , true)
            }

            override fun failTalk() {
                intercomCheckFlase()
            }

            override fun succRecord() {
                mSnapButton?.setClickable(false)
                mIntercomButton?.setClickable(false)
                mListRecyclerView?.setClickable(false)
                mVideoView?.setOtherViewClickable(false , false)
            }

            override fun failRecord() {
                recordCheckFlase()
            }

            // A setChecked call that changes the checkbox state runs onCheckedChanged, so these
            // four callbacks also reach the talk and record branches there.
            override fun startVideo() {
                mVideoButton?.setChecked(true)
            }

            override fun endVideo() {
                mVideoButton?.setChecked(false)
            }

            override fun startIntercom() {
                mIntercomButton?.setChecked(true)
            }

            override fun endIntercom() {
                mIntercomButton?.setChecked(false)
            }


        })
        //对讲按钮
        mIntercomButton?.setOnCheckedChangeListener(this)
        //录像按钮
        mVideoButton?.setOnCheckedChangeListener(this)
    }

    /**
     * Unchecks both the activity checkbox and the view's own intercom control so the two stay in
     * step; if the box was checked, this also runs the unlock branch of onCheckedChanged.
     */
    private fun intercomCheckFlase() {
        mIntercomButton?.setChecked(false)
        mVideoView?.setRightViewIntercomCheck(false)
    }
    private fun recordCheckFlase() {
        mVideoButton?.setChecked(false)
        mVideoView?.setRightViewVideoCheck(false)
    }

    private fun playVideo() {
        // Always replays whichever camera is currently selected; only getVideoUrl called from a
        // list click targets a different one.
        getVideoUrl(recordBeans[currentSelectIndex!!].id , mStreamType)
    }


    /**
     *获取地址和播放
     */
    private fun getVideoUrl(pointId : Int? , streamType : Int?){
        Log.d(TAG, "getVideoUrl: pointId== ${pointId}---streamType==${streamType}" )
        // The last block runs after both success and failure. Playback is decided by getPreviewUri
        // on mUriBean, which a failed request clears.
        rxLifeScope.launch({
            Log.d("RxHttp", "getVideoUrl请求链接为===: ${requestDomain}/cent-security/camera/get-stream")
            // The address is requestDomain followed by NetUrl.liveUrl. Every header comes from
            // requestHeaderBean, with clientType turned into a string, and the protocol parameter
            // is fixed to rtsp.
            val result = RxHttp.get(requestDomain  + NetUrl.liveUrl)
                .addHeader( "appId",requestHeaderBean.appId)
                .addHeader( "IndustryId", requestHeaderBean.IndustryId)
                .addHeader( "accessToken", requestHeaderBean.accessToken)
                .addHeader( "appkey" , requestHeaderBean.appkey)
                .addHeader( "clientType" ,requestHeaderBean.clientType.toString())
                .addHeader( "phoneModel" ,requestHeaderBean.phoneModel)
                .addHeader(  "system" ,requestHeaderBean.system)
                .addHeader( "version" ,requestHeaderBean.version)
                .add("pointId", pointId)
                .add("streamType", streamType)
                .add("protocol", "rtsp")
                .toStr()
                .await()
            // A reply that Gson cannot parse throws inside this block, so it takes the same
            // failure path as a network error.
            mUriBean = mGson.fromJson<UriBean>(result , UriBean::class.java)
        },{
            Log.d("RxHttp", "initData: ==it.localizedMessage==${it.localizedMessage}")
            mUriBean = null
        },{

        },{
            Log.d("RxHttp", "initData: ==结束回调==${mUriBean?.result}")
            // Only a valid address updates the selection. For example, clicking position 3 whose
            // id is 17 makes setRecordListCheckId(17) set currentSelectIndex to 3, so
            // startRealPlay receives "17".
            if (getPreviewUri(mUriBean?.result)){
                setRecordListCheckId(pointId)
                mIscAdapter?.notifyDataSetChanged()
                mVideoView?.startRealPlay( mUriBean?.result!! , recordBeans[currentSelectIndex!!].id.toString())
            }
        })
    }


    /**
     *获取对讲地址
     */
    private fun getIntercomUrl(pointId : Int?){
        // Same header set as the stream request, but only pointId is sent, for the currently
        // selected camera.
        rxLifeScope.launch({
            Log.d("RxHttp", "getIntercomUrl请求链接===: ${requestDomain}/cent-security/camera/get-talk")
            val result = RxHttp.get(requestDomain  + NetUrl.talkUrl)
                .addHeader( "appId",requestHeaderBean.appId)
                .addHeader( "IndustryId", requestHeaderBean.IndustryId)
                .addHeader( "accessToken", requestHeaderBean.accessToken)
                .addHeader( "appkey" , requestHeaderBean.appkey)
                .addHeader( "clientType" ,requestHeaderBean.clientType.toString())
                .addHeader( "phoneModel" ,requestHeaderBean.phoneModel)
                .addHeader(  "system" ,requestHeaderBean.system)
                .addHeader( "version" ,requestHeaderBean.version)
                .add("pointId", pointId)
                .toStr()
                .await()
            mIntercomUriBean = mGson.fromJson<UriBean>(result , UriBean::class.java)
        },{
            Log.d("RxHttp", "initData: ==it.localizedMessage==${it.localizedMessage}")
            mIntercomUriBean = null
        },{

        },{
            // As with the stream request, this block runs on success and on failure alike; a failure
            // has cleared mIntercomUriBean.
            if (getPreviewUri(mIntercomUriBean?.result)){
                mVideoView?.startVoiceTalk( mIntercomUriBean?.result!! )
            }else{
                // An invalid or missing talk address unchecks both talk controls, which in turn
                // unlocks the controls and stops talk through onCheckedChanged.
                mIntercomButton?.setChecked(false)
                mVideoView?.setRightViewIntercomCheck(false)
            }
        })
    }



    private fun initView() {
        mVideoView = findViewById(R.id.isc_ac_frame_layout)
        mSnapButton = findViewById(R.id.isc_ac_button_snap)
        mIntercomButton = findViewById(R.id.isc_ac_button_intercom)
        mVideoButton = findViewById(R.id.isc_ac_button_get_video)
        mNumberText = findViewById(R.id.isc_control_layout_text)
        mListRecyclerView = findViewById(R.id.isc_ac_recycle)
        mBottomControlLayout = findViewById(R.id.isc_control_layout_bottom)
        mBottomView = findViewById(R.id.isc_control_layout_view)


        // The adapter holds the same recordBeans list, so isCheck changes made here show up after
        // notifyDataSetChanged.
        mListRecyclerView?.setLayoutManager(LinearLayoutManager(this))
        mIscAdapter = IscPlayAdapter(recordBeans)
        mListRecyclerView?.setAdapter(mIscAdapter)

        // Fills the count label with the number of records, using the isc_list_number format
        // string.
        mNumberText?.setText(String.format(getString(R.string.isc_list_number),recordBeans.size))
    }

    /**
     * Portrait gets a 280dp player with system bars and controls shown; landscape hides them and
     * sizes the player to the screen height. If neither check holds, nothing changes.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val layoutParams = mVideoView?.getLayoutParams()
        if (ScreenUtils.isPortrait()){
            mVideoView?.viewShowPortrait()
            showSystemUI()
            showOrHideControlArea(true)
            layoutParams!!.height = SizeUtils.dp2px(280f)
        }else if (ScreenUtils.isLandscape()){
            mVideoView?.viewShowLandscape()
            hideSystemUI()
            showOrHideControlArea(false)
            layoutParams!!.height = ScreenUtils.getScreenHeight()
        }
    }

    /**
     * Reacts only to the snapshot button id; any other view passed in is ignored.
     */
    fun onClick(view: View) {
        if (view.getId() == R.id.isc_ac_button_snap) {
            mVideoView?.executeCaptureEvent()
        }
    }

    /**
     * Only portrait leaves the screen, returning the view's mLocalPicPath under "path" with
     * RESULT_OK. In landscape, back first turns the player to portrait instead.
     */
    override fun onBackPressed() {
        if (ScreenUtils.isPortrait()){
            val intent = Intent()
            intent.putExtra("path" , mVideoView?.mLocalPicPath)
            setResult(RESULT_OK ,  intent)
            super.onBackPressed()
        }else if (ScreenUtils.isLandscape()){
            mVideoView?.toPortrait()
        }
    }

    /**
     * 预览地址检查
     * @param uri : uri
     * @return : true - 预览有效 false - 预览无效
     */
    private fun getPreviewUri(uri: String?): Boolean {
        Log.d(TAG, "getPreviewUri: uri===${uri}")
        if (TextUtils.isEmpty(uri)) {
            ToastUtils.showShort("URI不能为空")
            return false
        }
        if (uri != null) {
            if (!uri.contains("rtsp")) {
                ToastUtils.showShort("非法URI")
                return false
            }
        }
        return true
    }

    /**
     * 全屏沉侵式
     */
    private fun hideSystemUI() {
        //隐藏ActionBar
        if (supportActionBar != null) {
            supportActionBar!!.hide()
        }
        val decorView: View = getWindow().getDecorView()
        // The decor flags are set only on KITKAT and later, but FLAG_FULLSCREEN below is added on
        // every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.setSystemUiVisibility(
                (View.SYSTEM_UI_FLAG_LOW_PROFILE
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  // hide nav bar
                    or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            )
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }


    /**
     * 状态栏返回
     */
    private fun showSystemUI() {
        if (supportActionBar != null) {
            supportActionBar!!.show()
        }
        val decorView: View = getWindow().getDecorView()
        // Passing 0 clears every flag that hideSystemUI set on the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            decorView.setSystemUiVisibility(
                0
            )
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }


    /**
     * Shows or hides the bottom controls, the count label, the separator view and the camera list
     * together, so landscape shows only the player.
     */
    private fun showOrHideControlArea(isShow: Boolean) {
        val visible = if ( isShow) View.VISIBLE else View.GONE
        mBottomControlLayout?.setVisibility(visible)
        mNumberText?.setVisibility(visible);
        mBottomView?.setVisibility(visible);
        mListRecyclerView?.setVisibility(visible);
    }


    /**
     * Dispatches by checkbox id; any other id falls through to the empty branch.
     */
    override fun onCheckedChanged(cb: CompoundButton?, check: Boolean) {

        Log.d(TAG, "onCheckedChanged: 进入onCheckedChanged方法嘀嘀嘀---${check}")
        when (cb?.id) {
            R.id.isc_ac_button_intercom -> {
                if (check){
                    // With microphone permission already granted the talk request starts at once.
                    // Otherwise it starts only after the user grants it, and a denial unchecks
                    // both talk controls.
                    if (PermissionUtils.isGranted("android.permission.RECORD_AUDIO")){
                         getIntercomUrl(recordBeans[currentSelectIndex!!].id)
                    }else{
                        PermissionUtils.permission("android.permission.RECORD_AUDIO")
                            .callback(object : PermissionUtils.SimpleCallback{
                                override fun onGranted() {
                                    getIntercomUrl(recordBeans[currentSelectIndex!!].id)
                                }
                                override fun onDenied() {
                                    ToastUtils.showShort("打开权限失败,无法开启对讲")
                                    intercomCheckFlase()
                                }
                            }).request()
                    }
                }else{
                    // Undoes the locks set in succTalk and stops talk; this also runs when
                    // failTalk or a bad talk address unchecks the box.
                    mSnapButton?.setClickable(true)
                    mVideoButton?.setClickable(true)
                    mListRecyclerView?.setClickable(true)
                    mVideoView?.setOtherViewClickable(true , true)
                    mVideoView?.stopVoiceTalk()
                }

            }
            R.id.isc_ac_button_get_video -> {
                // executeRecordEvent is called whether the box is checked or unchecked; only the
                // unchecked path also lifts the locks set in succRecord.
                if (check) mVideoView?.executeRecordEvent()
                else {
                    mVideoView?.executeRecordEvent()
                    mSnapButton?.setClickable(true)
                    mIntercomButton?.setClickable(true)
                    mListRecyclerView?.setClickable(true)
                    mVideoView?.setOtherViewClickable(true , false)
                }

            }
            else -> {
            }
        }
    }

    /**
     * Forwards pause and resume to the player view so playback follows the activity lifecycle.
     */
    override fun onPause() {
        super.onPause()
        mVideoView?.onPause();
    }
    override fun onResume() {
        super.onResume()
        mVideoView?.onResume();
    }
    override fun onDestroy() {
        Log.d("print", "onDestroy: onDestroy")
        super.onDestroy()
    }
}
