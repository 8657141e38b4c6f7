package unnamed

import android.support.annotation.StyleRes
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Content of an AlertDialogBuilder dialog: the subclass's layout, bound by bindView during
 * construction, shown at the subclass's size and gravity.
 */
abstract class BaseDialog(inflater: LayoutInflater, @StyleRes style: Int) {
    abstract fun getLayoutId(): Int

    abstract fun bindView(view: View?, style: Int)

    open fun getWidth(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    open fun getHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    open fun getGravity(): Int = Gravity.CENTER

    /**
     * This runs inside the base constructor, before any subclass property is initialised, so
     * getLayoutId must not read subclass state.
     */
    val contentView: View = inflater.inflate(getLayoutId(), null)

    /** The dialog showing this content, once built. */
    internal var host: AlertDialogBuilder? = null

    /**
     * bindView also runs from the base constructor, so subclass properties are still unset here.
     */
    init {
        bindView(contentView, style)
    }

    fun dismiss() {
        host?.dismiss()
    }
}
