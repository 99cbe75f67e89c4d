package com.example.property_integrated_project.yuntong.bean

// url 返回时
data class UrlDateBean(
    val beginTime: String, //beginTime	开始时间
    val endTime: String, //endTime	结束时间
    val lockType: Int, //lockType	授权类型
    val size: Int
)
