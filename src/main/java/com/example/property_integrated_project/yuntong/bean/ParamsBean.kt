/*
 * Mutable, Serializable query parameters: page number and size, a name that defaults when omitted,
 * organization ids, a project id and canPublicAreaMonitoring.
 */
package com.example.property_integrated_project.yuntong.bean

import java.io.Serializable

data class ParamsBean(var current:Int,
                      var size:Int,
                      var name:String="",
                      val organizationIdList:List<Int>,
                      var canPublicAreaMonitoring:String,
                      var projectId:Int): Serializable
