/*
 * Receives maps from key to progress value, passes each entry to the fragment's adapter, then
 * removes that key through the view model 200 ms later.
 */
package unnamed

import android.arch.lifecycle.Observer
import android.support.v7.widget.RecyclerView

internal class DownloadProgressObserver(internal val fragment: AsideFragment) : Observer<HashMap<String, Int>> {

    override fun onChanged(data: HashMap<String, Int>?) {
        updateDownloadProgress(data)
    }

    fun updateDownloadProgress(progressMap: HashMap<String, Int>?) {
        progressMap?.run {
            this.map {
                fragment.adapter?.updateDownloadProgress(it.key, it.value)
                // This needs the fragment's view to exist; each !! throws otherwise.
                fragment.view!!.findViewById<RecyclerView>(R.id.rv_aside_community)!!.postDelayed({ fragment.viewModel.removeLocal(it.key) }, 200)
            }
        }
    }


}
