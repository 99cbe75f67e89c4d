/*
 * Holds a response's code, message, state flag and Result payload.
 */
package com.example.property_integrated_project.yuntong.bean

data class BackUrlBean(val code:Int,
                       val message:String,
                       val result: Result,
                       val state:Boolean)
