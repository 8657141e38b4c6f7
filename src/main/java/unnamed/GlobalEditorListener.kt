/*
 * Process-wide seek listener that exposes a LiveData flag. The flag starts true, turns false when
 * a seek starts and returns to true when it ends. postValue delivers asynchronously, so observers
 * may see only the last of quick successive changes.
 */
package unnamed

import android.arch.lifecycle.MutableLiveData

object GlobalEditorListener : PlayerSeekListener {

    val appAliveData = MutableLiveData<Boolean>().apply {
        value = true
    }

    override fun onSeekStart() {
        ErrorReporter.debug("GlobalMVEditorNativeListener", "onApplicationCreated called")
        appAliveData.postValue(false)
    }

    override fun onSeekEnd() {
        ErrorReporter.debug("GlobalMVEditorNativeListener", "onApplicationDestroyed called")
        appAliveData.postValue(true)
    }
}
