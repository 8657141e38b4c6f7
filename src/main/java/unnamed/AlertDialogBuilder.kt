package unnamed

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.support.v7.app.AlertDialog
import android.widget.ProgressBar
import java.util.WeakHashMap

/** Each built dialog with the context and tag it was built for. */
private val builtDialogs = WeakHashMap<Dialog, Pair<Context, String?>>()

/** Dismisses the dialogs built for this activity under the tag. */
fun Activity.dismissDialog(tag: String) = builtDialogs.filter { it.value == Pair(this, tag) }.keys.forEach { it.dismiss() }

fun Activity.dismissAllDialog() = builtDialogs.filter { it.value.first == this }.keys.forEach { it.dismiss() }

/**
 * A built dialog: a message with optional items and positive/negative buttons, or a BaseDialog's
 * content. The builder has two spellings of each setter (setMessage/message, build/create); both
 * are the same.
 */
class AlertDialogBuilder private constructor(private val dialog: Dialog) {
    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()

    val isShowing get() = dialog.isShowing

    interface OnItemClickListener {
        fun onItemClick(dialogTag: String?, position: Int)
    }

    class Builder(private val context: Context) {
        private var margin = 0
        private var dimAmount = -1f
        private var theme = 0
        private var title: CharSequence? = null
        private var message: CharSequence? = null
        private var cancelable = true
        private var canceledOnTouchOutside = true
        private var tag: String? = null
        private var items: List<String>? = null
        private var itemClickListener: OnItemClickListener? = null
        private var positiveText: CharSequence = context.getString(android.R.string.ok)
        private var positiveAction: Runnable? = null
        private var negativeAction: Runnable? = null
        private var content: BaseDialog? = null
        private var progress = false

        /** Horizontal margin of the window, in dp. */
        fun margin(dp: Int) = apply { margin = dp }
        fun setPriority(dp: Int) = margin(dp)
        fun dimAmount(amount: Float) = apply { dimAmount = amount }
        fun setDimAmount(amount: Float) = dimAmount(amount)
        fun theme(theme: Int) = apply { this.theme = theme }
        fun setTheme(theme: Int) = theme(theme)
        fun setStyle(style: Int) = theme(style)
        fun title(title: String?) = apply { this.title = title }
        fun message(resId: Int) = apply { message = context.getString(resId) }
        fun setMessage(message: String?) = apply { this.message = message }
        fun setMessage(resId: Int) = message(resId)
        /** Any style shows a spinner instead of the buttons. */
        fun setProgressStyle(style: Int) = apply { progress = true }
        fun cancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }
        fun setCancelable(cancelable: Boolean) = cancelable(cancelable)
        fun canceledOnTouchOutside(canceled: Boolean) = apply { canceledOnTouchOutside = canceled }
        fun tag(tag: String?) = apply { this.tag = tag }
        fun items(items: List<String>) = apply { this.items = items }
        fun onItemClickListener(listener: OnItemClickListener) = apply { itemClickListener = listener }
        fun positiveText(resId: Int) = apply { positiveText = context.getString(resId) }
        fun setPositiveText(resId: Int) = positiveText(resId)
        fun onPositiveClick(action: Runnable) = apply { positiveAction = action }
        fun setPositiveAction(action: Runnable) = onPositiveClick(action)
        fun setNegativeAction(action: Runnable) = apply { negativeAction = action }
        fun setContent(content: BaseDialog) = apply { this.content = content }

        fun create(): AlertDialogBuilder {
            // A message would hide the items, so with items it is shown as the title.
            val builder = AlertDialog.Builder(context, theme)
                    .setTitle(if (items == null) title else title ?: message)
                    .setMessage(if (items == null) message else null)
                    .setCancelable(cancelable)
            content?.let { builder.setView(it.contentView) } ?: items?.let { list ->
                builder.setItems(list.toTypedArray()) { _, which -> itemClickListener?.onItemClick(tag, which) }
            } ?: if (progress) builder.setView(ProgressBar(context)) else builder.setPositiveButton(positiveText) { _, _ -> positiveAction?.run() }
            negativeAction?.let { action -> builder.setNegativeButton(android.R.string.cancel) { _, _ -> action.run() } }
            return AlertDialogBuilder(builder.create().apply {
                builtDialogs[this] = Pair(context, tag)
                content?.host = this
                setCanceledOnTouchOutside(canceledOnTouchOutside)
                window?.let { window ->
                    if (dimAmount >= 0f) window.setDimAmount(dimAmount)
                    window.decorView.setPadding(DeviceUtils.dpToPx(margin.toFloat()), 0, DeviceUtils.dpToPx(margin.toFloat()), 0)
                }
            })
        }

        fun build() = create()
    }
}
