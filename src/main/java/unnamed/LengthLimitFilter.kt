/*
 * Caps text input at maxLength Unicode code points through Android's InputFilter hook. When an
 * edit would go over the cap, it notifies the listener and keeps only as many leading code points
 * of the inserted text as still fit.
 */
package unnamed

import android.text.InputFilter
import android.text.Spanned

class LengthLimitFilter(
        private val maxLength: Int,
        private val listener: OverflowListener
) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence {
        // Lengths are counted in code points, so a surrogate pair counts as one character. The
        // replaced range dstart..dend is not counted as part of dest.
        val remaining = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length)
        if (codePointLength(source.toString() + remaining) > maxLength) {
            listener.onLimitExceeded()
            val builder = StringBuilder()
            // Example: maxLength 5, remaining "abc" and source "defg" give 7, which is over 5. The
            // loop then keeps "de", because the count reaches 6 on "f" and stops.
            var contentLength = codePointLength(remaining).toDouble()
            var i = 0
            while (i < source.length) {
                val c = Character.codePointAt(source, i)
                if (++contentLength > maxLength.toDouble()) { // reached maxLength
                    break
                }
                builder.append(Character.toChars(c))
                i += Character.charCount(c)
            }
            return builder.toString()
        }
        // Returning the source unchanged accepts the edit as typed.
        return source
    }

    interface OverflowListener {
        fun onLimitExceeded()
    }

    companion object {
        /**
         * Steps one or two chars at a time, so a surrogate pair such as an emoji adds 1 to the
         * count.
         */
        fun codePointLength(string: String): Long {
            var i = 0
            var counter = 0
            val length = string.length
            while (i < length) {
                val c = string.codePointAt(i)
                counter++
                i += Character.charCount(c)
            }
            return counter.toLong()
        }
    }

}
