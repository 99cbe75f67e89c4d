/*
 * Extends BmfMapApplication to set up process-wide services: multidex is installed when the base
 * context is attached, then onCreate stores the singleton, starts the Hikvision video player
 * library, initialises the utilcode helpers and styles their default toast. Other code reaches the
 * object through instance(), which only works once onCreate has run.
 */
package com.example.property_integrated_project.yuntong.application

import android.app.Application
import android.content.Context
import android.graphics.Color

import androidx.multidex.MultiDex

import com.baidu.mapapi.base.BmfMapApplication
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.hikvision.open.hikvideoplayer.HikVideoPlayerFactory

class HikApplication : BmfMapApplication(){
    companion object {
        private var instance: HikApplication? = null
        /**
         * The !! throws NullPointerException if this is called before onCreate has stored the
         * instance.
         */
        fun instance(): HikApplication {
            return instance!!
        }
        var flutterTaskId = 0
    }

    // Before onCreate, so the libraries below find their classes in every dex file.
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // 初始化视频播放库
        HikVideoPlayerFactory.initLib(null, true)
        println("HiApplication初始化开始")
        // Utils.init must run before the ToastUtils calls below, which rely on the stored
        // application.
        Utils.init(this)
        // ARGB value: partly transparent black background behind white toast text.
        ToastUtils.getDefaultMaker().setBgColor(Color.parseColor("#90000000"))
        ToastUtils.getDefaultMaker().setTextColor(Color.parseColor("#FFFFFF"))
    }
}
