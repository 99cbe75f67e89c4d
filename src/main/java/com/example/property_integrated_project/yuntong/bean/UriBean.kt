package com.example.property_integrated_project.yuntong.bean

// 返回二维码时
data class UriBean(
    val code: Int,
    val message: String,
    val result: String = "", //result	返回的开锁uri
    val state: Boolean
)
