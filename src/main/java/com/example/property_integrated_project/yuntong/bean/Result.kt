/*
 * Groups a url and uuid with a list of UrlDateBean time windows.
 */
package com.example.property_integrated_project.yuntong.bean

data class Result(
    val list: List<UrlDateBean>,
    val url: String,
    val uuid: String
)
