/*
 * Wraps one IscBean page of RecordBean records with code, message and state.
 */
package com.example.property_integrated_project.yuntong.bean

data class ListBean(val code:Int,
                    val message:String,
                    val result:IscBean,
                    val state:Boolean)

/**{"code":200,"message":"success","result":
}*/
