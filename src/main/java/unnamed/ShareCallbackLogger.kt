package unnamed

/**
 * ShareCallback that only logs. A cancel is passed to the interface default.
 */
class ShareCallbackLogger : ShareCallback {
    override fun onShareCancel() {
        super.onShareCancel()
    }

    override fun onShareSuccess() {
        Logger6.debug("ShareUtils", "onShareSucesss() called")
    }

    override fun onShareFailed(message: String?) {
        Logger6.debug("ShareUtils", "onShareFailed() called message($message)")
    }

}
