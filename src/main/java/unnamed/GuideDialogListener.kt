/*
 * Callbacks for the close and confirm clicks on a guide dialog.
 */
package unnamed

import android.view.View

interface GuideDialogListener {
    fun onCloseClick(view: View?)
    fun onConfirmClick(view: View?)
}
