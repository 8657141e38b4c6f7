package unnamed

import android.app.Activity

/**
 * Offers to go back to an unfinished recording, else to an unfinished preview; with neither, it
 * clears what is left of them. Returns whether a dialog was shown; the callback gets whether the
 * user went back.
 */
object RestoreChecker {
    fun check(activity: Activity, onDismiss: (Boolean) -> Unit): Boolean {
        val (message, action) = when {
            // The unfinished recording wins: the preview state is checked only when there is no
            // record state.
            CameraOptionHolder.validAsideEffect != null ->
                R.string.restore_record_tips_videotool to CameraOptionHolder.deleteAction
            PreviewOptionUtils.loadRestoreState() != null ->
                R.string.restore_preview_tips_videotool to PreviewOptionUtils.restoreAction()
            else -> {
                // Nothing to restore, so leftovers are cleared and no dialog shows; onDismiss is
                // never called on this path.
                clear()
                return false
            }
        }
        AlertDialogBuilder.Builder(activity)
                .message(message)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveAction(Runnable {
                    action(activity)
                    onDismiss(true)
                })
                .setNegativeAction(Runnable {
                    // Declining clears both the record files and the preview state, whichever one
                    // was offered.
                    clear()
                    onDismiss(false)
                })
                .build()
                .show()
        return true
    }

    private fun clear() {
        CameraOptionHolder.clearRecordFiles()
        PreviewOptionUtils.clearRestoreState()
    }
}
