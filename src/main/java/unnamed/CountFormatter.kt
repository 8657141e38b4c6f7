/*
 * Prints counts below 10000 as they are; larger counts become ten-thousands with one decimal and a
 * w suffix, so 12345 gives "1.2w".
 */
package unnamed

import java.util.Locale

class CountFormatter {
    companion object {
        @JvmStatic
        fun formatCount(value: Long): String {
            return if (value < 10000) {
                "$value"
            } else {
                String.format(Locale.getDefault(), "%.1fw", (value / 10000.0))
            }
        }
    }
}
