/*
 * Broadcast receiver that, on each broadcast, asks DeviceUtils for the current network type and
 * posts a numeric code into networkState for LiveData observers.
 */
package unnamed

import android.arch.lifecycle.MutableLiveData
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class NetworkStateReceiver : BroadcastReceiver() {

    val networkState = MutableLiveData<Int>()

    override fun onReceive(context: Context?, intent: Intent?) {
        // 0: wifi, 3: empty network type, 1: any other type
        when (DeviceUtils.NetworkUtil.getNetworkType(context, "")) {
            "wifi" -> {
                // Assigning value directly must happen on the main thread, which is where
                // onReceive runs by default.
                networkState.value = 0
            }
            "" -> {
                networkState.value = 3
            }
            else -> {
                networkState.value = 1
            }
        }
    }

    companion object
}
