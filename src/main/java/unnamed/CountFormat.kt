/*
 * Formats counts for display, shortening values of 10000 and up to tenths of ten-thousands with a
 * w suffix.
 */
package unnamed

fun formatCount(count: Int): String {
    return formatCount(count.toLong())
}

fun formatCount(count: Long): String {
    // Example: 12345 becomes 1.2345 and prints as 1.2w; 9999 stays 9999.
    return if (count >= 10000) {
        String.format("%.1fw", count / 10000.0)
    } else {
        count.toString()
    }
}
