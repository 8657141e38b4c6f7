package unnamed

/**
 * The video tool's log calls (ErrorReporter.debug/logThrowable) go to LogUtil.
 */
typealias ErrorReporter = LogUtil
