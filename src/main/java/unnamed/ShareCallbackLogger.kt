/*
 * Share callback that writes success and failure to the debug log and keeps the interface's empty
 * default for cancel.
 */
package unnamed

class ShareCallbackLogger : ShareCallback {
    override fun onShareCancel() {
        super.onShareCancel()
    }

    override fun onShareSuccess() {
        LogUtil.debug("ShareUtils", "onShareSucesss() called")
    }

    override fun onShareFailed2(message: String?) {
        LogUtil.debug("ShareUtils", "onShareFailed() called message($message)")
    }

}
