package com.example.property_integrated_project.yuntong.bean

import java.io.Serializable

/**

"size": 10,
"total": 1,
"pages": 1,
"current": 1,
"searchCount": true,
"records"*/

data class IscBean(val current:Int,
                   val pages:Int,
                   val records:List<RecordBean>,
                    val searchCount: Boolean,
                    val size : Int,
                    val total:Int): Serializable
