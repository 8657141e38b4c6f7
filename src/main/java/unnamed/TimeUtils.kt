/*
 * Formats and splits durations given in seconds or milliseconds, and formats or parses dates,
 * using the default locale throughout. A new SimpleDateFormat is created on each call instead of
 * being shared.
 */
package unnamed

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TimeUtils {
    companion object {
        private const val DATE_PATTERN = "yyyy-MM-dd"
        private const val DATE_TIME_PATTERN_MILLIS = "yyyy-MM-dd HH:mm:ss.SSS"
        private const val SHORT_DATE_PATTERN = "MM-dd"


        private const val SECONDS_PER_MINUTE = 60
        private const val SECONDS_PER_HOUR = 60 * SECONDS_PER_MINUTE
        private const val SECONDS_PER_DAY = 24 * SECONDS_PER_HOUR


        val datePattern: String
            get() = DATE_PATTERN

        val secondsPerMinute: Int
            get() = SECONDS_PER_MINUTE

        val secondsPerHour: Int
            get() = SECONDS_PER_HOUR

        val secondsPerDay: Int
            get() = SECONDS_PER_DAY

        /**
         * Takes seconds and shows hours only when they are non-zero: 3725 gives "01:02:05" and 125
         * gives "02:05". Days are dropped, so 90000 (one day and one hour) gives "01:00:00".
         */
        fun formatDuration(duration: Long): String {
            val result = splitDuration(duration)
            return if (result[1] > 0)
                String.format(Locale.getDefault(),"%02d:%02d:%02d", result[1], result[2], result[3])
            else
                String.format(Locale.getDefault(),"%02d:%02d", result[2], result[3])
        }

        /**
         * Returns days, hours, minutes and seconds in that order. Trace for 3725: days 0, hours 1,
         * leaving 125, so minutes 2 and seconds 5.
         */
        fun splitDuration(time: Long): LongArray {
            val result = longArrayOf(0, 0, 0, 0)
            val days = time / SECONDS_PER_DAY
            val daysFloor = Math.floor(days.toDouble())
            val mTime = time.toDouble()
            val hours = Math.floor((mTime - SECONDS_PER_DAY * daysFloor) / SECONDS_PER_HOUR).toLong()
            val minutes = Math.floor((mTime - SECONDS_PER_DAY * daysFloor - SECONDS_PER_HOUR * hours) / SECONDS_PER_MINUTE).toLong()
            val seconds = Math.floor(mTime - daysFloor * SECONDS_PER_DAY - SECONDS_PER_HOUR * hours - SECONDS_PER_MINUTE * minutes).toLong()
            result[0] = days
            result[1] = hours
            result[2] = minutes
            result[3] = seconds
            return result
        }

        fun toSeconds(millis: Long): Long {
            // Rounds half up: 1500 ms gives 2 and 1499 gives 1.
            return Math.round(millis * 1.0f / 1000).toLong()
        }

        fun formatSeconds(millis: Long, scale: Int): String {
            // For example, 1234 ms with scale 2 gives "1.23s".
            return String.format(Locale.getDefault(), "%." + scale + "f", millis * 1.0f / 1000) + "s"
        }

        fun formatDate(date: Date, pattern: String = DATE_PATTERN): String {
            val dateFormat = SimpleDateFormat(pattern, Locale.getDefault())
            return dateFormat.format(date)
        }

        fun parseDate(date: String?, pattern: String = DATE_PATTERN): Date {
            val dateFormat = SimpleDateFormat(pattern, Locale.getDefault())
            return try {
                dateFormat.parse(date ?: "")
            } catch (e: ParseException) {
                LogUtil.logThrowable("Date parse error", e)
                // The fallback is parsed with the caller's pattern, so it succeeds only for
                // patterns that match "1990-01-01". Null input is parsed as "", which fails and
                // reaches this fallback.
                dateFormat.parse("1990-01-01")
            }

        }
    }
}
