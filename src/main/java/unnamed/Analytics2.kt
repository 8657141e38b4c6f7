package unnamed

import android.app.Application

/**
 * The app's analytics facade: FrameworkApplication starts it and the screens log their events
 * through it; it goes through [Analytics].
 */
object Analytics2 {

    /**
     * Starts the analytics core (debug logs to the console on alpha builds) with the app's channel,
     * once per process: the core may be set up only once (a host that makes a second Application
     * in the same process keeps the first core). A gid fetched from the server goes on to the API
     * requests.
     */
    @JvmStatic
    fun init(application: Application, channel: String, debug: Boolean) {
        // A core that getCore returns without throwing counts as already set up, so a second init
        // keeps it and never starts another.
        if (runCatching { Analytics.getCore() }.isSuccess) return
        Analytics.builder(application)
            .setLogConsoleLevel(if (debug) LogLevel.LEVEL_ALL else LogLevel.LEVEL_ERROR)
            .setStateListener { gid, _ -> if (gid != null) ApiManager.instance.setGid(gid) }
            .start()
        Analytics.setChannel(channel)
    }

    /** Records [eventId] with its params given as key, value, key, value... */
    @JvmStatic
    fun logEvent(eventId: String, vararg keyValues: String) {
        // An odd count drops the last string, since size / 2 rounds down; e.g. five strings give
        // two params and the fifth is ignored.
        Analytics.recordEvent(eventId, *Array(keyValues.size / 2) {
            EventParams.Param(keyValues[2 * it], keyValues[2 * it + 1])
        })
    }

    /** Records [eventId] with [params]; each of [args] is one param whose values are joined by ",". */
    @JvmStatic
    fun logEventWithParams(eventId: String, params: Map<String, String>, args: Map<String, Array<String>>) {
        // A key present in both maps gives two params with that key; the entries from params come
        // first.
        val all = params.map { EventParams.Param(it.key, it.value) } +
            args.map { EventParams.Param(it.key, it.value.joinToString(",")) }
        Analytics.recordEvent(eventId, *all.toTypedArray())
    }
}
