/*
 * Relative request paths for the camera list, live stream, talk and playback calls.
 */
package com.example.property_integrated_project.yuntong.base

object NetUrl {
    val videoListUrl = "/cent-security/point/get-pointpage-camera"
    val liveUrl = "/cent-security/camera/get-stream"
    val talkUrl = "/cent-security/camera/get-talk"
    val backUrl = "/cent-security/camera/get-playback"
}
