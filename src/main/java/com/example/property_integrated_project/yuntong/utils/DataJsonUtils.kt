/*
 * Turns a value received over a Flutter channel into a JSON string. A String passes through
 * unchanged, a Map is serialized with one shared Gson instance, and any other value, including
 * null, gives an empty string.
 */
package com.example.property_integrated_project.yuntong.utils

import android.util.Log
import com.google.gson.Gson

object DataJsonUtils {
    private val gson = Gson()

    fun initData(data: Any?): String {
        var json = ""
        if (data is String) {
            json = data
            Log.e("print", "Flutter -> Android 回调内容：string===$json")
        } else if (data is Map<*, *>) {
            //获取到json数据
            json = gson.toJson(data)
            Log.e("print", "Flutter -> Android 回调内容：json===" + gson.toJson(data))
        } else {
            //其他类型返回空字符串
        }

        return json
    }
}
