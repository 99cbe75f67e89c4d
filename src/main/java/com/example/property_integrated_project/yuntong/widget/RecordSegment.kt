package com.example.property_integrated_project.yuntong.widget

/**
 * 一段录像，时间为 2018-05-07T14:41:57.819+0300 这样的格式
 */
data class RecordSegment(
    val beginTime: String,
    val endTime: String,
    val size: Int
)
