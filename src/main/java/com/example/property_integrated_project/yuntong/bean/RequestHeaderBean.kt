package com.example.property_integrated_project.yuntong.bean

import java.io.Serializable

/**
 * @Param accessToken 访问凭证。
 * @Param appId 分配的id。
 * @Param appkey 分配的密钥。
 * @Param clientType 客户端类型。
 * @Param phoneModel 手机型号。
 * @Param system 系统。
 * @Param version 客户端版本号。
 */
data class RequestHeaderBean(
    val IndustryId: String = "", //IndustryId	行业
    val accessToken: String = "",
    val appId: String = "",
    val appkey: String = "",
    val clientType: Int = 0,
    val phoneModel: String = "",
    val system: String = "",
    val version: String = ""
): Serializable
