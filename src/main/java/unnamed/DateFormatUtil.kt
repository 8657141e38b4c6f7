/*
 * Formats timestamps given in seconds. formatDate prints the full date and minute. formatTime
 * chooses between that, a short month-day form, and relative hours, minutes or just-now text from
 * string resources.
 */
package unnamed

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 日期格式化工具
 */
class DateFormatUtil {
    companion object {

        private const val DATE_FORMAT = "yyyy-MM-dd"
        private val DATE_TIME_FORMAT_MINUTE = "yyyy-MM-dd HH:mm"
        private const val DATE_TIME_FORMAT_MILLIS = "yyyy-MM-dd HH:mm:ss.SSS"
        private const val SHORT_DATE_FORMAT = "MM-dd"
        private val SHORT_DATE_TIME_FORMAT = "MM-dd HH:mm"


        val dateTimeFormat: String
            get() = DATE_TIME_FORMAT_MINUTE

        val shortDateTimeFormat: String
            get() = SHORT_DATE_TIME_FORMAT

        /**
         * 格式化消息发送时间
         * 不同年份显示完整日期，超过24小时显示月日时间，否则显示相对时间
         */
        @JvmStatic
        fun formatTime(time: Long): String {
            val rightNowTime = System.currentTimeMillis()
            // The argument is in seconds while the system clock is in milliseconds, so it is
            // scaled before the subtraction.
            val rightNowTimeMillis = time * 1000
            val timeSpace = rightNowTime - rightNowTimeMillis
            val rightNowCalendar = Calendar.getInstance()
            var date = Date(rightNowTime)
            rightNowCalendar.time = date//把当前时间赋给日历
            val sendMsgCalendar = Calendar.getInstance()
            date = Date(rightNowTimeMillis)
            sendMsgCalendar.time = date
            var sendTimeStr: String
            // Compares calendar years, not elapsed time. A message from late in the previous year,
            // viewed just after the year changes, shows the full date.
            val yearSpace = rightNowCalendar.get(Calendar.YEAR) - sendMsgCalendar.get(Calendar.YEAR)
            if (yearSpace >= 1) {
                sendTimeStr = formatDate(time)
            } else {
                // Integer division truncates, so 90 minutes gives 1 hour and 1439 minutes gives
                // 23.
                val hours = (timeSpace / (1000 * 60 * 60)).toInt()
                if (hours >= 24) {
                    // Here date holds the send time, reassigned above, not the current time.
                    sendTimeStr = SimpleDateFormat(shortDateTimeFormat, Locale.getDefault()).format(date)
                } else if (1 <= hours && 23 >= hours) {
                    sendTimeStr = ResourceUtils.getResources().getString(R.string.before_hour_community, hours)
                } else {
                    // A time in the future makes timeSpace negative, so minute is below 1 and the
                    // result is the just-now text.
                    val minute = (timeSpace / (1000 * 60)).toInt()
                    if (minute >= 1) {
                        sendTimeStr = ResourceUtils.getResources().getString(R.string.before_minute_community, minute)
                    } else {
                        sendTimeStr = ResourceUtils.getResources().getString(R.string.right_before_community)
                    }
                }
            }
            return sendTimeStr
        }

        fun formatDate(time: Long): String {
            // Scales seconds to milliseconds and prints yyyy-MM-dd HH:mm in the default locale.
            return SimpleDateFormat(dateTimeFormat, Locale.getDefault()).format(Date(time * 1000))
        }
    }
}
