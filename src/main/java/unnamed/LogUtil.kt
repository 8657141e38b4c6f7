/*
 * Routes all logging through Debug under the fixed tag @Wide, prefixing each message with its
 * module tag as tag >> message. Throwables are first turned into full stack-trace text, and info
 * is written at warning level.
 */
package unnamed

import com.renvozo.library.util.Debug.Debug
import java.io.PrintWriter
import java.io.StringWriter

class LogUtil {
    companion object {

        @JvmStatic
        fun debug(
                tag: String, message: String) {
            Debug.debug("@Wide", formatMessage(tag, message))
        }

        @JvmStatic
        fun error(
                tag: String, message: String) {
            Debug.error("@Wide", formatMessage(tag, message))
        }

        @JvmStatic
        fun logThrowable(pThrowable: Throwable) {
            Debug.warning("@Wide", stackTraceToString(pThrowable))
        }

        @JvmStatic
        fun info(tag: String, message: String) {
            Debug.warning("@Wide", formatMessage(tag, message))
        }

        @JvmStatic
        fun logThrowable(tag: String, pThrowable: Throwable) {
            Debug.warning("@Wide", formatMessage(tag, stackTraceToString(pThrowable)))
        }

        /**
         * Prints the stack trace into an in-memory buffer; a null throwable gives null, which
         * formatMessage renders as the text null.
         */
        private fun stackTraceToString(e: Throwable?): String? {
            if (e != null) {
                val lWriter = StringWriter(256)
                val lPrinter = PrintWriter(lWriter, false)
                e.printStackTrace(lPrinter)
                lPrinter.flush()
                return lWriter.toString()
            }
            return null
        }

        /**
         * A null tag becomes DefaultModule, e.g. (null, ok) gives DefaultModule >> ok.
         */
        private fun formatMessage(s: String?, message: String?): String {
            return ((s ?: "DefaultModule") + " >> " + message)
        }
    }


}
