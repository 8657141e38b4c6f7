package unnamed

import android.graphics.Bitmap
import android.support.annotation.StringRes

class PreviewContract {

    /**
     * Callbacks for the preview export and publish flow. They report progress as a current/total
     * pair, errors as string resource ids, and the screen through loading, publish, complete and
     * close.
     */
    interface Callback2 {
        fun onProgress(
            progress: Long,
            total: Long
        )

        fun onBitmapReady(bitmap: Bitmap?)

        fun onError(@StringRes resId: Int)

        fun onPublish()

        fun showPublishFragment()

        fun showLoading()

        fun onComplete()

        fun onClose()
    }

}
