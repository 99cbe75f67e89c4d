/*
 * A stateless singleton usable wherever a (Throwable) -> Unit is expected; a throwable without a
 * message logs the text null.
 */
package com.example.property_integrated_project.yuntong.back

import android.util.Log

/**
 * Error callback: logs the message under tag RxHttp, then drops the error.
 */
internal object WYIscLiveActivityGetVideoUrlOnError : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        Log.d("RxHttp", "initData: ==it.localizedMessage==${it.localizedMessage}")
    }
}
