package unnamed

/**
 * 第三方分享回调：成功/失败/取消
 * */
interface ShareCallback {
    /**
     * 分享成功
     * */
    fun onShareSuccess()

    /**
     * 分享失败
     * */
    fun onShareFailed2(message: String?)

    /**
     * 分享取消
     * */
    fun onShareCancel() {

    }
}
