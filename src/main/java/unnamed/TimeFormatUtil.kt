package unnamed

/**
 * String.format uses the default locale, so the decimal mark may be a comma.
 */
object TimeFormatUtil {
    /** ms as seconds with the given number of decimals, e.g. 12345 and 1 give "12.3s". */
    fun formatTime(ms: Long, decimals: Int): String = String.format("%.${decimals}fs", ms / 1000f)
}
