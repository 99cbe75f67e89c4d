/*
 * Relies on pinyin4j's per-character readings and builds the result in one pass over the name.
 */
package com.example.property_integrated_project.yuntong.utils

import net.sourceforge.pinyin4j.PinyinHelper

object PinYin {

    /**
     * 名称中的每个汉字换成其拼音首字母，其他字符照留，全部小写。结果与名称等长，
     * 首字母搜索命中的位置就是名称中要高亮的位置。
     */
    fun getFirstLetter(name: String): String {
        val letters = StringBuilder(name.length)
        for (c in name) {
            val pinyins = PinyinHelper.toHanyuPinyinStringArray(c)
            // Only the first letter of the first reading is taken; for example, 门A becomes ma.
            letters.append(if (pinyins.isNullOrEmpty()) c.lowercaseChar() else pinyins[0][0])
        }
        return letters.toString()
    }
}
