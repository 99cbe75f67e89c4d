/*
 * Names the playback states; the enum holds no transitions, so callers decide which state follows
 * which.
 */
package com.example.property_integrated_project.yuntong.utils

/**
 * 播放器状态
 */
enum class PlayerStatus {
    IDLE,       // 闲置状态
    LOADING,    // 加载中状态
    SUCCESS,    // 播放成功
    STOPPING,   // 暂时停止播放
    FAILED,     // 播放失败
    EXCEPTION,  // 播放过程中出现异常
    FINISH      // 回放结束
}
