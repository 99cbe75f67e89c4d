/*
 * Guards against repeated clicks. A call reports a fast repeat when the time since the last
 * accepted click is positive but shorter than delayTime. The one-argument form shares a single
 * timestamp across all callers; the tagged form keeps one timestamp per tag in a map whose entries
 * are never removed. A rejected click leaves the stored time unchanged, so the window always runs
 * from the last accepted click.
 */
package com.example.property_integrated_project.yuntong.utils

import java.util.concurrent.ConcurrentHashMap

object ClickUtil {
    private var lastClickTime: Long = 0
    private val tagHashMap = ConcurrentHashMap<String, Long>()

    /**
     * 使用默认的tag执行防连续点击
     * @param delayTime 两次点击按钮之间的间隔 毫秒级别
     * @return true 是  false 不是
     */
    fun isFastDoubleClick(delayTime: Int): Boolean {
        val currentTime = System.currentTimeMillis()
        val timeInterval = currentTime - lastClickTime
        // With delayTime 500, a gap of 300 ms is rejected and a gap of 600 ms is accepted and
        // stored. A gap of 0 or less, for example after the clock moves back, counts as accepted.
        if (timeInterval > 0 && timeInterval < delayTime) {
            return true
        }
        lastClickTime = currentTime
        return false
    }

    /**
     * 使用指定标签tag的方式防连续点击（多个按钮使用时）
     *
     * @param delayTime 两次点击按钮之间的间隔，毫秒级别
     * @param tag       指定的标签
     * @return true 是  false 不是
     */
    fun isFastDoubleClick(delayTime: Int, tag: String): Boolean {
        val currentTime = System.currentTimeMillis()
        if (tagHashMap.containsKey(tag))// 相同key的话会覆盖之前的值
        {
            val lastClickTag = tagHashMap.get(tag)
            val timeInterval = currentTime - lastClickTag!!
            if (timeInterval > 0 && timeInterval < delayTime) {
                return true
            }
        }
        tagHashMap.put(tag, currentTime)
        return false
    }


}
