/*
 * Holds a load state and an optional message, created only through the companion's shared
 * instances and factory functions.
 */
package unnamed

import com.renvozo.wide.community.ui.comment.repository.Status

/**
 * The private constructor limits creation to the companion values below.
 */
data class LoadStatus private constructor(val status: Status, val msg: String? = null) {
    companion object {
        val success = LoadStatus(Status.SUCCESS)
        val running = LoadStatus(Status.RUNNING)
        val complete = LoadStatus(Status.COMPLETE)
        fun successWithMessage(str: String?): LoadStatus {
            return LoadStatus(Status.SUCCESS, str)
        }

        fun failedWithMessage(str: String?): LoadStatus {
            return LoadStatus(Status.FAILED, str)
        }

        /**
         * The no-more-data message is read from the application context on each call.
         */
        fun successNoMoreData(): LoadStatus {
            return LoadStatus(
                Status.SUCCESS,
                AppContext.getContext().getString(R2.StringRes2.no_more_data2_framenwork)
            )
        }

        fun completeNoMoreData(): LoadStatus {
            return LoadStatus(
                Status.COMPLETE,
                AppContext.getContext().getString(R2.StringRes2.no_more_data2_framenwork)
            )
        }
    }
}
