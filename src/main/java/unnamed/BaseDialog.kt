package unnamed

import android.app.Dialog
import android.support.annotation.StyleRes
import android.view.LayoutInflater
import android.view.View

/**
 * A dialog whose content is the subclass's layout; bindView runs on it during construction.
 */
abstract class BaseDialog(inflater: LayoutInflater, @StyleRes style: Int) : Dialog(inflater.context, style) {
    abstract val layoutId: Int

    abstract fun bindView(view: View?, style: Int)

    init {
        val view = inflater.inflate(layoutId, null)
        setContentView(view)
        bindView(view, style)
    }
}
