/*
 * Date helpers for the playback screens. They build start-of-day, end-of-day and current
 * timestamps, format and parse ISO-8601 strings with offsets, and convert a Calendar into the
 * hpsclient AbsTime type. They also build a strip of dates around a chosen day. Everything lives
 * in the companion object and the private constructor throws, so the class is only used
 * statically. getDateList refills and returns the one shared dateList, so each call replaces the
 * contents of any list an earlier call returned.
 */
package com.example.property_integrated_project.yuntong.utils

import android.text.TextUtils
import android.util.Log
import hik.common.isms.hpsclient.AbsTime
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CalendarUtil private constructor() {
    init {
        throw UnsupportedOperationException("u can't instantiate me...")
    }
    companion object {
        private val TAG = "CalendarUtil"
        private val yyyy_MM_dd_T_HH_mm_ss_SSSXXX = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX"
        private val yyyy_MM_dd_T_HH_mm_ssZ = "yyyy-MM-dd'T'HH:mm:ssZ"
        private val yyyy_MM_dd_T_HH_mm_ss_SSSZ = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
        private val yyyy_MM_dd_HH_mm_ss = "yyyy-MM-dd HH:mm:ss"
        /**
         * getDateList uses these two mutable settings. The strip always holds MAXDAY + 1 dates (7
         * with the defaults), and at most INTETVALDAY of them come after the chosen day, provided
         * INTETVALDAY does not exceed MAXDAY.
         */
        var MAXDAY : Int = 6
        var INTETVALDAY : Int = 3
        /**
         * Shared by every getDateList call and cleared at the start of each one.
         */
        val dateList = ArrayList<Date>()
        /*******************************others*/

        /**
         * 获取初始化日历数据
         *
         * @return calendar
         */
        val defaultStartCalendar: Calendar
            get() {
                // set() here does not reset MILLISECOND, so the result is today's midnight plus
                // the millisecond value the clock had when getInstance ran.
                val calendar = Calendar.getInstance()
                calendar.set(
                    calendar[Calendar.YEAR],
                    calendar[Calendar.MONTH],
                    calendar[Calendar.DATE],
                    0,
                    0,
                    0
                )
                return calendar
            }


        /********************************* Calendar */

        /**
         * 获取长整型毫秒时间戳所在当天的结束时间（23:59:59.999）
         *
         * @param long 长整型毫秒时间戳
         * @return getCurDayEndTime  当天结束时间的毫秒时间戳
         */

        fun getCurDayEndTime(long: Long): Long {
            // Zero or negative input is logged and returned unchanged; for example, 0 gives back
            // 0.
            if (0 >= long) {
                Log.e(TAG, "getCurDayEndTime : The long time < 0")
                return long
            }
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = long

            // Starts from a fresh Calendar and copies only the year, month and day from the input,
            // both read and written in the default time zone. A timestamp at 10:15 local time
            // becomes 23:59:59.999 of that same local day.
            val getCurDayEndTime = Calendar.getInstance()
            getCurDayEndTime.set(Calendar.YEAR, calendar.get(Calendar.YEAR))
            getCurDayEndTime.set(Calendar.MONTH, calendar.get(Calendar.MONTH))
            getCurDayEndTime.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH))
            getCurDayEndTime.set(Calendar.HOUR_OF_DAY, 23)
            getCurDayEndTime.set(Calendar.MINUTE, 59)
            getCurDayEndTime.set(Calendar.SECOND, 59)
            getCurDayEndTime.set(Calendar.MILLISECOND, 999)
            return getCurDayEndTime.timeInMillis
        }


        fun getToDayStartTime(date: Date): String {
            val calendar = Calendar.getInstance()
            calendar.time = date
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),0,0,0)
            // XXX writes the offset as "+08:00". set() leaves the milliseconds alone, so they are
            // cleared for the day to start at .000.
            calendar.set(Calendar.MILLISECOND, 0)
            val sdf = SimpleDateFormat(yyyy_MM_dd_T_HH_mm_ss_SSSXXX, Locale.getDefault())
            return sdf.format(calendar.time)
        }
        fun getToDayEndTime(date: Date): String {
            val calendar = Calendar.getInstance()
            calendar.time = date
            // Unlike the start-of-day methods, the milliseconds are not cleared here, so the
            // output reads 23:59:59 followed by whatever milliseconds the clock had at that
            // moment.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),23,59,59)
            val sdf = SimpleDateFormat(yyyy_MM_dd_T_HH_mm_ss_SSSXXX, Locale.getDefault())
            return sdf.format(calendar.time)
        }
        fun getDefaultStartTime(): String {
            val calendar = Calendar.getInstance()
            // Same result as getToDayStartTime for the current day: midnight .000 with the offset
            // written by XXX.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),0,0,0)
            calendar.set(Calendar.MILLISECOND, 0)
            val sdf = SimpleDateFormat(yyyy_MM_dd_T_HH_mm_ss_SSSXXX, Locale.getDefault())
            return sdf.format(calendar.time)
        }
        fun getDefaultNowTime(): String {
            val calendar = Calendar.getInstance()
            // Each field is set back to its own value, so the formatted string is simply the
            // current moment, milliseconds included.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),calendar.get(Calendar.SECOND))
            val sdf = SimpleDateFormat(yyyy_MM_dd_T_HH_mm_ss_SSSXXX, Locale.getDefault())
            return sdf.format(calendar.time)
        }


        fun yyyy_MM_dd_T_HH_mm_SSSZToCalendar(formatTime: String?): Calendar {
            val calendar = Calendar.getInstance()
            // The current time is the fallback value: empty or null input, and input that matches
            // neither pattern, both return a calendar holding now.
            calendar.timeInMillis = System.currentTimeMillis()
            if (TextUtils.isEmpty(formatTime)) {
                Log.e(TAG, "convertToCalendar : The formatting time is null")
                return calendar
            }
            // Tries the pattern with milliseconds first; a ParseException falls back to the
            // pattern without them, and if that also fails the calendar keeps the current time.
            var sdf = SimpleDateFormat(yyyy_MM_dd_T_HH_mm_ss_SSSZ, Locale.getDefault())

            try {
                calendar.time = sdf.parse(formatTime)!!
            } catch (e: ParseException) {
                Log.e(TAG, "convertToCalendar : The time format not 2018-05-07T14:41:57.819+03:00")
                sdf = SimpleDateFormat(yyyy_MM_dd_T_HH_mm_ssZ, Locale.getDefault())
                try {
                    calendar.time = sdf.parse(formatTime)!!
                } catch (e1: ParseException) {
                    Log.e(TAG, "convertToCalendar : The time format not 2018-05-07T14:41:57+03:00")
                }

            }

            return calendar
        }

        /**
         * 日历时间转化成2018-05-07T14:41:57.819+03:00的格式
         *
         * @param calender 日历时间
         * @return convertToString 字符串
         */
        fun calendarToyyyy_MM_dd_T_HH_mm_SSSZ(calender: Calendar?): String {
            if (null == calender) {
                Log.e(TAG, "convertToString : The calender time is null")
                return ""
            }
            val sdf = SimpleDateFormat(yyyy_MM_dd_T_HH_mm_ss_SSSZ, Locale.getDefault())
            val sb = StringBuilder(sdf.format(calender.time))
            // The format yields a fixed 28-character string: "yyyy-MM-dd'T'HH:mm:ss.SSS" fills
            // indexes 0 to 22, and Z writes an offset like +0800 at indexes 23 to 27. Inserting
            // ":" at 26 turns it into +08:00. This relies on a four-digit year.
            sb.insert(26, ":")

            return sb.toString()
        }

        fun calendarToABS(calenderTime: Calendar?): AbsTime? {
            if (null == calenderTime) {
                Log.e(TAG, "calendarToABS：The calender time is null")
                return null
            }
            val absTime = AbsTime()
            absTime.year = calenderTime.get(Calendar.YEAR)
            // Calendar.MONTH counts from 0, so 1 is added: Calendar.MAY (4) becomes 5.
            // Milliseconds are not copied into AbsTime.
            absTime.month = calenderTime.get(Calendar.MONTH) + 1
            absTime.day = calenderTime.get(Calendar.DAY_OF_MONTH)
            absTime.hour = calenderTime.get(Calendar.HOUR_OF_DAY)
            absTime.minute = calenderTime.get(Calendar.MINUTE)
            absTime.second = calenderTime.get(Calendar.SECOND)
            return absTime
        }

        /**
         *
         * 2018-05-07T14:41:57.819+03:00的格式 或者2018-05-07T14:41:57+03:00转化成成ABS
         *
         * @param formatTime
         * @return
         */
        fun yyyy_MM_dd_T_HH_mm_SSSZToABSTime(formatTime: String?): AbsTime? {
            // yyyy_MM_dd_T_HH_mm_SSSZToCalendar always returns a calendar, so this never returns
            // null; unparsable text yields the current time.
            return calendarToABS(yyyy_MM_dd_T_HH_mm_SSSZToCalendar(formatTime))
        }

        /**
         *
         * 2018-05-07T14:41:57.819+03:00的格式 或者2018-05-07T14:41:57+03:00转化成成长整型的毫秒
         *
         * @param formatTime
         * @return
         */
        fun yyyy_MM_dd_T_HH_mm_SSSZToLong(formatTime: String?): Long {
            // Empty or unparsable text yields the current time in milliseconds, as in
            // yyyy_MM_dd_T_HH_mm_SSSZToCalendar.
            return yyyy_MM_dd_T_HH_mm_SSSZToCalendar(formatTime).timeInMillis
        }

        /**
         * 获取现在时间yyyy-MM-dd HH:mm:ss.SSS
         *
         * @return 返回当前时间字符串
         */
        fun getPresentTime(): String {
            return getFormatTime("yyyy-MM-dd HH:mm:ss.SSS")
        }

        /**
         * 获取现在时间yyyy-MM-dd HH:mm:ss
         *
         * @return 返回当前时间字符串
         */
        fun getPresentTimeNoMS(): String {
            return getFormatTime("yyyy-MM-dd HH:mm:ss")
        }

        /**
         * 获取现在时间yyyy/MM/dd HH:mm
         *
         * @return 返回当前时间字符串
         */
        val presentTimeNoSeconds: String
            get() = getFormatTime("yyyy/MM/dd HH:mm")

        /**
         * 获取现在时间formatStr格式date
         *
         * @param formatStr str的格式
         * @return 返回当前时间字符串
         */
        private fun getFormatTime(formatStr: String): String {
            // Formats the current moment in the default time zone and locale.
            return SimpleDateFormat(formatStr, Locale.getDefault()).format(Calendar.getInstance().time)
        }

        fun getDateBefore(date: Date, day: Int): Date {
            val calendar = Calendar.getInstance()
            calendar.time = date
            // Calendar is lenient by default, so a day below 1 rolls back into the previous month:
            // the 1st minus 3 days gives the third-last day of the previous month. A negative day
            // moves forward.
            calendar[Calendar.DATE] = calendar[Calendar.DATE] - day
            return calendar.time
        }

        fun getDateAfter(date: Date, day: Int): Date {
            val calendar = Calendar.getInstance()
            calendar.time = date
            // Overflow rolls into the next month, for the same leniency reason as in
            // getDateBefore.
            calendar[Calendar.DATE] = calendar[Calendar.DATE] + day
            return calendar.time
        }

        fun String2Date(str: String): Date? {
            // Parses only a leading "yyyy-MM-dd" and may ignore trailing text; on a ParseException
            // it prints the stack trace and returns null.
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            var date: Date ?= null
            try {
                date = sdf.parse(str)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return date
        }

        fun date2String(date: Date): String? {
            // Month and day are written without leading zeros: month 5, day 7 gives "5月7日".
            val sdf = SimpleDateFormat("M月d日")
            var s: String ?= null
            try {
                s = sdf.format(date)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return s
        }

        fun getDateList(chooseDate: Date): List<Date> {
            dateList.clear()
            val nowDate = Date()
            // day is the distance in calendar days between today and chooseDate, regardless of
            // direction.
            val day = Math.abs(differentDaysByMillisecond(nowDate, chooseDate))
            if (day == 0) {
                Log.d(TAG, "getDateList: ---day==0 ")
                // chooseDate is today, so the strip is the six days before it plus chooseDate
                // itself, oldest first.
                for (i in MAXDAY downTo 0) {
                    dateList.add(getDateBefore(chooseDate, i))
                }
            } else if (day >= INTETVALDAY) {
                Log.d(TAG, "getDateList: ---  day >= INTETVALDAY ")
                // When chooseDate is at least INTETVALDAY days from today, it sits in the middle
                // of the strip. With the defaults that is 3 days before it, the date itself, and 3
                // days after it.
                for (i in MAXDAY - INTETVALDAY downTo 0) {
                    dateList.add(getDateBefore(chooseDate, i))
                }
                for (i in 1..INTETVALDAY) {
                    dateList.add(getDateAfter(chooseDate, i))
                }
            } else {
                Log.d(TAG, "getDateList: ---  else ")
                // For day 1 or 2 with the defaults, the strip holds MAXDAY - day earlier dates,
                // then chooseDate, then day later dates. For day = 2 that is dates 4..0 before,
                // then 2 after, still 7 in all.
                for (i in MAXDAY - day downTo 0) {
                    dateList.add(getDateBefore(chooseDate, i))
                }
                for (i in 1..day) {
                    dateList.add(getDateAfter(chooseDate, i))
                }
            }

            Log.d("WYIscBackActivity", "getDateList: $day")
            return dateList
        }

        /**
         * 获得两个日期之间的天数差
         * @param chooseDate
         * @param nowDate
         * @return
         */
        fun differentDaysByMillisecond(chooseDate: Date, nowDate: Date): Int {
            // Compares calendar days through DAY_OF_YEAR, so the time of day is ignored. The
            // result is positive when the second argument is the later day.
            val calendar1 = Calendar.getInstance()
            calendar1.time = chooseDate
            val calendar2 = Calendar.getInstance()
            calendar2.time = nowDate
            val day1 = calendar1.get(Calendar.DAY_OF_YEAR)
            val day2 = calendar2.get(Calendar.DAY_OF_YEAR)

            val year1 = calendar1.get(Calendar.YEAR)
            val year2 = calendar2.get(Calendar.YEAR)
            if (year1 != year2) //不同年
            {
                // The years are counted up from year1, so a later first date counts the other way.
                if (year1 > year2) return -differentDaysByMillisecond(nowDate, chooseDate)
                // Adds 365 or 366 for each whole year from year1 up to year2 - 1, using the
                // Gregorian leap rule. It then corrects by the day-of-year difference. From day
                // 365 of a common year to day 1 of the next year: 365 + (1 - 365) = 1.
                var timeDistance = 0
                var i = year1
                while (i < year2) {
                    if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) {
                        timeDistance += 366
                    } else {
                        timeDistance += 365
                    }
                    i++
                }
                timeDistance += day2 - day1
                return timeDistance
            } else //同一年
            {
                // Writes the same-year difference to standard output, not Logcat.
                println("判断day2 - day1 : ${day2 - day1}")
                return day2 - day1
            }
        }
    }

}
