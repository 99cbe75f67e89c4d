/*
 * Mutable, Serializable record holding ids, a name, address and coordinate strings, product and
 * supplier details, an online status code and an isCheck flag.
 */
package com.example.property_integrated_project.yuntong.bean

import java.io.Serializable

/**
 * isCheck defaults to false and, as a constructor property, counts in equals and hashCode, so
 * records that differ only in isCheck compare unequal.
 */
data class RecordBean(var categoryId: Int,
                      var detailPosition: String,
                      var fullAddress: String,
                      var id: Int,
                      var latitude: String,
                     var longitude: String,
                      var name:String,
                     var onlineStatus: Int,
                     var organizationId: Int,
                     var productId: Int,
                     var productName:String, //LiveIPC90P
                     var projectId: Int,
                     var supplierId:Int,
                     var supplierName: String, //ImouH
                      var thirdDeviceId:String,
                     var type: String,  //C
                     var isCheck:Boolean=false): Serializable

/**{"categoryId":1,
"id":4487,
"name":"测试",
"onlineStatus":5,
"organizationId":53,
"productId":51,
"productName":"LiveIPC90P",
"projectId":17,
"supplierId":7,
"supplierName":"ImouH",
"type":"C"},*/
