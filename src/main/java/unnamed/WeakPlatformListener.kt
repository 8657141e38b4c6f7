/*
 * Forwards platform status events to a ShareCallback held through a WeakReference, so a pending
 * share does not keep the callback alive. Code 0 reports success, and any code other than 0 or
 * -1001 reports failure only when it carries a non-empty message. If the callback has been
 * collected, events are still logged but otherwise dropped.
 */
package unnamed

import android.text.TextUtils
import java.lang.ref.WeakReference

class WeakPlatformListener : PlatformListener {
    private val callbackRef: WeakReference<ShareCallback?>
    
    constructor(callback: ShareCallback) : super() {
        callbackRef = WeakReference<ShareCallback?>(callback)
    }
    
    override fun onStatus(platform: PlatformBase, resultCode: Int, resultMsg: SnsResult, vararg objects: Any?) {
        LogUtil.debug("ShareUtils", "WeakPlatformListener onStatus called platform = [" + platform.javaClass.simpleName + "], resultCode = [" + resultMsg.code + "],resultMsg = [" + resultMsg.message + "]")
        val callback = callbackRef.get()
        if (callback != null) {
            when (resultMsg.code) {
                0 -> {
                    callback.onShareSuccess()
                }
                -1001 -> {
                    // "started": the result comes later
                }
                else -> {
                    // A failure with an empty or null message produces no callback at all.
                    if (!TextUtils.isEmpty(resultMsg.message))
                        callback.onShareFailed2(resultMsg.message) //向上分享回调错误信息
                }
            }
        }
    }

    override fun onCancel(platform: PlatformBase, action: Int) {
        // Cancel is forwarded whatever the action value is, as long as the callback is still
        // alive.
        callbackRef.get()?.onShareCancel()
    }
}
