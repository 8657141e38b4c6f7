/*
 * Rate-limits actions with one process-wide timestamp that every caller shares, whatever interval
 * each passes.
 */
package unnamed

import android.os.SystemClock

class Throttle {
    companion object {
        private var lastTimestamp: Long = 0

        /**
         * Example with interval 500: at 1000 ms next is 1500, so it returns false and stores 1500;
         * at 1200 ms next stays 1500, so it returns true.
         */
        @Synchronized
        fun shouldThrottle(interval: Long): Boolean = nextAllowedTime(interval, lastTimestamp).let { next ->
            when (next) {
                lastTimestamp -> true
                else -> false.also { lastTimestamp = next }
            }
        }

        @Synchronized
        fun nextAllowedTime(interval: Long, lastTime: Long) = when {
            SystemClock.elapsedRealtime() < lastTime -> lastTime
            else -> SystemClock.elapsedRealtime() + interval
        }
    }
}
