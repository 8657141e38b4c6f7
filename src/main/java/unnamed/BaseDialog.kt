package unnamed

import android.app.Dialog
import android.support.annotation.StyleRes
import android.view.LayoutInflater
import android.view.View

/**
 * Content of an AlertDialogBuilder dialog: the subclass's layout, bound by bindView during
 * construction.
 */
abstract class BaseDialog(inflater: LayoutInflater, @StyleRes style: Int) {
    abstract val layoutId: Int

    abstract fun bindView(view: View?, style: Int)

    val contentView: View = inflater.inflate(layoutId, null)

    /** The dialog showing this content, once built. */
    internal var host: Dialog? = null

    init {
        bindView(contentView, style)
    }

    fun dismiss() {
        host?.dismiss()
    }
}
