package unnamed

/**
 * Counts taps on the publish screen's buttons.
 */
object PreviewStatistics {
    /**
     * Every button logs this same event, so it does not record which button was tapped.
     */
    fun trackClick() = Analytics2.logEvent("PublishClick")
}
