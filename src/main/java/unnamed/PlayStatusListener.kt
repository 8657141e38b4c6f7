package unnamed

/**
 * Playback events a video controller hands on to its owner; override only the ones needed.
 */
abstract class PlayStatusListener {
    open fun onPlayReady() {}

    open fun onPlayStart() {}

    open fun onPlayPause() {}

    open fun onPlayEnd() {}

    /**
     * Both values are passed on exactly as the controller reports them.
     */
    open fun onPlayProgress(currPos: Long, totalDuration: Long) {}
}
