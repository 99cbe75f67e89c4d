/*
 * Checks CalendarUtil's date helpers: the seven-day strip around a chosen date, signed day
 * differences, day-bound timestamps, day labels, day shifts and parsing of offset timestamps.
 * Dates are built in the JVM's default zone, so expectations are stated in local time or by
 * regexes that accept any offset.
 */
package com.example.property_integrated_project.yuntong.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CalendarUtilTest {
    private fun date(text: String): Date = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(text)!!
    /**
     * Shifts by calendar days and keeps the time of day, so daysAgo(0) is now.
     */
    private fun daysAgo(days: Int): Date = Calendar.getInstance().apply { add(Calendar.DATE, -days) }.time
    /**
     * Compares by day label only, so the times of day inside the Dates do not matter here.
     */
    private fun days(list: List<Date>) = list.map { CalendarUtil.date2String(it) }

    @Test
    fun theDateListHoldsSevenDaysAroundTheChosenOneAndNoneAfterToday() {
        val today = Date()
        var list = CalendarUtil.getDateList(today)
        assertEquals((6 downTo 0).map { CalendarUtil.date2String(daysAgo(it)) }, days(list))
        // The chosen Date itself is in the list, time included, so equality holds to the
        // millisecond.
        assertEquals(today, list.last())

        val twoDaysAgo = daysAgo(2)
        // Two days ago still fits the window that ends today, so the window stays put and the date
        // sits at index 6 - 2 = 4.
        list = CalendarUtil.getDateList(twoDaysAgo)
        assertEquals((6 downTo 0).map { CalendarUtil.date2String(daysAgo(it)) }, days(list))
        assertEquals(twoDaysAgo, list[4])

        val tenDaysAgo = daysAgo(10)
        // Ten days ago is too old for that, so the window centres on it: 13 to 7 days ago, with
        // the date at index 3.
        list = CalendarUtil.getDateList(tenDaysAgo)
        assertEquals((13 downTo 7).map { CalendarUtil.date2String(daysAgo(it)) }, days(list))
        assertEquals(tenDaysAgo, list[3])
    }

    @Test
    fun dayDifferencesCountAcrossYearsBothWays() {
        assertEquals(3, CalendarUtil.differentDaysByMillisecond(date("2025-12-30 08:00"), date("2026-01-02 08:00")))
        assertEquals(-3, CalendarUtil.differentDaysByMillisecond(date("2026-01-02 08:00"), date("2025-12-30 08:00")))
        // 2024 is a leap year: 366 days to 2024-12-31, plus one to 2025-01-01, gives 367.
        assertEquals(367, CalendarUtil.differentDaysByMillisecond(date("2023-12-31 00:00"), date("2025-01-01 00:00")))
        // Only an hour apart, yet -1: the difference counts calendar dates, not whole 24-hour
        // spans.
        assertEquals(-1, CalendarUtil.differentDaysByMillisecond(date("2026-03-02 00:00"), date("2026-03-01 23:00")))
    }

    @Test
    fun dayBoundsFormatsAndParsing() {
        val day = date("2026-05-07 14:41")
        assertTrue(CalendarUtil.getToDayStartTime(day).matches(Regex("2026-05-07T00:00:00\\.\\d{3}(Z|[+-]\\d{2}:\\d{2})")))
        assertTrue(CalendarUtil.getToDayEndTime(day).matches(Regex("2026-05-07T23:59:59\\.\\d{3}(Z|[+-]\\d{2}:\\d{2})")))
        assertEquals("5月7日", CalendarUtil.date2String(day))
        assertEquals(date("2026-05-07 00:00"), CalendarUtil.String2Date("2026-05-07"))
        assertEquals(date("2026-05-05 14:41"), CalendarUtil.getDateBefore(day, 2))
        assertEquals(date("2026-06-01 14:41"), CalendarUtil.getDateAfter(date("2026-05-31 14:41"), 1))

        // A fixed +03:00 zone pins the instant: 14:41:57.819 there is 11:41:57.819 UTC.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+03:00")).apply {
            clear()
            set(2018, Calendar.MAY, 7, 14, 41, 57)
            set(Calendar.MILLISECOND, 819)
        }
        val formatted = CalendarUtil.calendarToyyyy_MM_dd_T_HH_mm_SSSZ(calendar)
        assertTrue(formatted, formatted.matches(Regex("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}\\.819[+-]\\d{2}:\\d{2}")))
        // The parser takes an offset written without a colon; with no fraction the millis are 0,
        // hence 819 less on the next line.
        assertEquals(calendar.timeInMillis, CalendarUtil.yyyy_MM_dd_T_HH_mm_SSSZToLong("2018-05-07T14:41:57.819+0300"))
        assertEquals(calendar.timeInMillis - 819, CalendarUtil.yyyy_MM_dd_T_HH_mm_SSSZToLong("2018-05-07T14:41:57+0300"))
        val abs = CalendarUtil.yyyy_MM_dd_T_HH_mm_SSSZToABSTime("2018-05-07T11:41:57.000+0000")!!
        val local = Calendar.getInstance().apply { timeInMillis = calendar.timeInMillis }
        // Year, month (1-based), minute and second match in any zone; day and hour come from a
        // local calendar because they shift with the zone.
        assertEquals(listOf(2018, 5, local[Calendar.DAY_OF_MONTH], local[Calendar.HOUR_OF_DAY], 41, 57),
            listOf(abs.year, abs.month, abs.day, abs.hour, abs.minute, abs.second))
        val before = System.currentTimeMillis()
        // Empty text yields the current time; before is read first so any later clock reading
        // passes.
        assertTrue(CalendarUtil.yyyy_MM_dd_T_HH_mm_SSSZToLong("") >= before)
    }
}
