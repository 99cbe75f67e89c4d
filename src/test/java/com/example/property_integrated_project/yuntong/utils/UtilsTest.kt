/*
 * Checks three small helpers: ClickUtil's double-click guard with and without a tag, DataJsonUtils
 * turning text or maps into JSON, and PickerHelper wrapping strings as picker items in order. The
 * click checks rely on real sleeps against a 50 ms interval; the first 60 ms sleep lets any
 * earlier untagged click expire.
 */
package com.example.property_integrated_project.yuntong.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    @Test
    fun clickUtilRefusesASecondClickInsideTheIntervalPerTagOrShared() {
        Thread.sleep(60)
        assertFalse(ClickUtil.isFastDoubleClick(50))
        Thread.sleep(5)
        assertTrue(ClickUtil.isFastDoubleClick(50))
        Thread.sleep(60)
        assertFalse(ClickUtil.isFastDoubleClick(50))

        // Tags are tracked apart from untagged clicks and from each other, so "record" is not
        // refused right after "snap".
        assertFalse(ClickUtil.isFastDoubleClick(50, "snap"))
        Thread.sleep(5)
        assertTrue(ClickUtil.isFastDoubleClick(50, "snap"))
        assertFalse(ClickUtil.isFastDoubleClick(50, "record"))
        Thread.sleep(60)
        assertFalse(ClickUtil.isFastDoubleClick(50, "snap"))
    }

    @Test
    fun dataJsonUtilsPassesTextTurnsMapsToJsonAndDropsTheRest() {
        assertEquals("{\"a\":1}", DataJsonUtils.initData("{\"a\":1}"))
        assertEquals("{\"name\":\"大门口\",\"id\":4487}", DataJsonUtils.initData(linkedMapOf("name" to "大门口", "id" to 4487)))
        // Anything other than a string or a map, null included, gives an empty string; the map
        // above keeps its insertion order and writes the Chinese text unescaped.
        assertEquals("", DataJsonUtils.initData(12))
        assertEquals("", DataJsonUtils.initData(null))
    }

    @Test
    fun pickerHelperMakesOneItemPerTextInOrder() {
        assertEquals(listOf("高清", "标清"), PickerHelper.getInstance().getData(listOf("高清", "标清")).map { it.pickerViewText })
        assertTrue(PickerHelper.getInstance().getData(emptyList()).isEmpty())
    }
}
