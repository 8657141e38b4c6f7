/*
 * Builds AlertDialogs through a chained Builder and wraps each one in an AlertDialogBuilder that
 * can play an exit animation before it dismisses. create() first picks the body: a BaseDialog's
 * content, a list of items, a progress bar, or a message with its positive button. It then sets
 * the window's dim, side margin, size and rounded corners. Every built dialog is entered in
 * builtDialogs under its context and tag, which is how the Activity extensions find the dialogs to
 * dismiss.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.ColorDrawable
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewOutlineProvider
import android.view.animation.AnimationUtils
import android.widget.ProgressBar
import java.util.WeakHashMap

/** Each built dialog with the context and tag it was built for. */
private val builtDialogs = WeakHashMap<Dialog, Pair<Context, String?>>()

/** Dismisses the dialogs built for this activity under the tag. */
fun Activity.dismissDialog(tag: String) = builtDialogs.filter { it.value == Pair(this, tag) }.keys.forEach { it.dismiss() }

/**
 * Matches on the context alone, so dialogs under any tag, a null tag included, are dismissed;
 * filter copies the matches before any of them is closed.
 */
fun Activity.dismissAllDialog() = builtDialogs.filter { it.value.first == this }.keys.forEach { it.dismiss() }

/**
 * A built dialog: a message with optional items and positive/negative buttons, a progress bar
 * (type 2), or a BaseDialog's content, which fills the window. The builder has several spellings of some setters
 * (setMessage/message, build/create, setEnterAnim/setAnimIn ...); each spelling is the same.
 * Type 5 is a confirmation, which always has its cancel button.
 */
class AlertDialogBuilder private constructor(private val dialog: Dialog, private val exitAnim: Int) {
    fun show() = dialog.show()

    fun isShowing() = dialog.isShowing

    /** Plays the exit animation, if any, then dismisses. */
    fun dismiss() {
        val decor = dialog.findViewById<View>(android.R.id.content)
        // With no exit animation, a dialog that is not showing, or no content view, there is
        // nothing to animate, so it dismisses at once.
        if (exitAnim == 0 || !dialog.isShowing || decor == null) return dialog.dismiss()
        val animation = AnimationUtils.loadAnimation(dialog.context, exitAnim)
        decor.startAnimation(animation)
        // Dismissal waits for the animation's duration so the animation is seen to its end; a 300
        // ms animation closes the dialog 300 ms later.
        decor.postDelayed({ dialog.dismiss() }, animation.duration)
    }

    /** Shows the progress, in percent, as the title. */
    fun setProgress(progress: Int) = dialog.setTitle("$progress%")

    /**
     * position is the index of the tapped entry in items, and dialogTag is the builder's tag.
     */
    interface OnItemClickListener {
        fun onItemClick(dialogTag: String?, position: Int)
    }

    class Builder(private val context: Context) {
        private var margin = 0
        /**
         * A value below zero means unset, so the window keeps its theme's dim.
         */
        private var dimAmount = -1f
        private var theme = 0
        private var title: CharSequence? = null
        private var message: CharSequence? = null
        private var cancelable = true
        private var canceledOnTouchOutside = true
        private var tag: String? = null
        private var items: List<String>? = null
        private var itemClickListener: OnItemClickListener? = null
        /**
         * Defaults to the platform's OK text, so a plain message dialog gets an OK button with no
         * extra setup.
         */
        private var positiveText: CharSequence = context.getString(android.R.string.ok)
        private var positiveAction: Runnable? = null
        private var negativeAction: Runnable? = null
        private var content: BaseDialog? = null
        private var type = 0
        private var radius = 0f
        private var padding = 0
        private var enterAnim = 0
        private var exitAnim = 0
        private var negativeText: CharSequence? = null
        private var cancelListener: SimpleDialogListener? = null

        /** Horizontal margin of the window, in dp. */
        fun margin(dp: Int) = apply { margin = dp }
        fun setPriority(dp: Int) = margin(dp)
        fun dimAmount(amount: Float) = apply { dimAmount = amount }
        fun setDimAmount(amount: Float) = dimAmount(amount)
        fun theme(theme: Int) = apply { this.theme = theme }
        fun setTheme(theme: Int) = theme(theme)
        fun setStyle(theme: Int) = theme(theme)
        fun setDialogStyle(theme: Int) = theme(theme)
        fun setType(type: Int) = apply { this.type = type }
        fun setProgressStyle(type: Int) = setType(type)
        /**
         * Takes dp and stores pixels, whereas setCornerRadius reads a dimension resource already
         * in pixels; whichever is called last wins.
         */
        fun setRadius(dp: Int) = apply { radius = DeviceUtils.dpToPx(dp.toFloat()).toFloat() }
        fun setCornerRadius(dimenRes: Int) = apply { radius = context.resources.getDimension(dimenRes) }
        fun setPadding(dimenRes: Int) = apply { padding = context.resources.getDimensionPixelSize(dimenRes) }
        fun setEnterAnim(anim: Int) = apply { enterAnim = anim }
        fun setEnterAnimation(anim: Int) = setEnterAnim(anim)
        fun setAnimIn(anim: Int) = setEnterAnim(anim)
        fun setExitAnim(anim: Int) = apply { exitAnim = anim }
        fun setExitAnimation(anim: Int) = setExitAnim(anim)
        fun setAnimOut(anim: Int) = setExitAnim(anim)
        fun title(title: String?) = apply { this.title = title }
        fun message(resId: Int) = apply { message = context.getString(resId) }
        fun setMessage(message: String?) = apply { this.message = message }
        fun setMessage(resId: Int) = message(resId)
        fun cancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }
        fun setCancelable(cancelable: Boolean) = cancelable(cancelable)
        fun canceledOnTouchOutside(canceled: Boolean) = apply { canceledOnTouchOutside = canceled }
        fun setCanceledOnTouchOutside(canceled: Boolean) = canceledOnTouchOutside(canceled)
        fun setOutsideTouchable(canceled: Boolean) = canceledOnTouchOutside(canceled)
        fun tag(tag: String?) = apply { this.tag = tag }
        fun setTag(tag: Any?) = tag(tag?.toString())
        fun items(items: List<String>) = apply { this.items = items }
        fun onItemClickListener(listener: OnItemClickListener) = apply { itemClickListener = listener }
        fun positiveText(resId: Int) = apply { positiveText = context.getString(resId) }
        fun setPositiveText(resId: Int) = positiveText(resId)
        fun onPositiveClick(action: Runnable) = apply { positiveAction = action }
        fun setPositiveAction(action: Runnable) = onPositiveClick(action)
        fun setConfirmAction(action: Runnable) = onPositiveClick(action)
        fun setNegativeAction(action: Runnable) = apply { negativeAction = action }
        fun setNegativeText(resId: Int) = apply { negativeText = context.getString(resId) }
        fun setContent(content: BaseDialog) = apply { this.content = content }
        fun setOnCancelListener(listener: SimpleDialogListener) = apply { cancelListener = listener }

        /**
         * With items set, no title and the message "Pick one", the list is shown under the title
         * "Pick one" and no message is shown.
         */
        fun create(): AlertDialogBuilder {
            // A message would hide the items, so with items it is shown as the title.
            val builder = AlertDialog.Builder(context, theme)
                    .setTitle(if (items == null) title else title ?: message)
                    .setMessage(if (items == null) message else null)
                    .setCancelable(cancelable)
            // Picks one body. Content adds nothing here, items become a list that reports taps
            // with the tag, type 2 gets a ProgressBar, and anything else gets the positive button.
            // So item, progress and content dialogs have no positive button.
            content?.let { builder } ?: items?.let { list ->
                builder.setItems(list.toTypedArray()) { _, which -> itemClickListener?.onItemClick(tag, which) }
            } ?: if (type == 2) builder.setView(ProgressBar(context)) else builder.setPositiveButton(positiveText) { _, _ -> positiveAction?.run() }
            // Content dialogs also get this button. Type 5 gets it even with no text or action,
            // using the platform's cancel text.
            if (negativeAction != null || negativeText != null || type == 5) {
                builder.setNegativeButton(negativeText ?: context.getString(android.R.string.cancel)) { _, _ -> negativeAction?.run() }
            }
            val dialog = builder.create()
            // A content fills the window itself, in place of the alert's panels that wrap it.
            content?.let { dialog.create(); dialog.setContentView(it.contentView) }
            val built = AlertDialogBuilder(dialog, exitAnim)
            // Weak keys let a dialog drop out of the map once nothing else holds it; the stored
            // context is what the dismiss extensions compare with.
            builtDialogs[dialog] = Pair(context, tag)
            content?.host = built
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
            // Reports a cancel with the wrapper rather than the raw dialog.
            dialog.setOnCancelListener { cancelListener?.onCancel(built) }
            dialog.setOnShowListener {
                // Runs on every show, so the enter animation plays each time the dialog appears.
                if (enterAnim != 0) dialog.findViewById<View>(android.R.id.content)?.startAnimation(AnimationUtils.loadAnimation(context, enterAnim))
                if (padding > 0) dialog.findViewById<View>(android.R.id.message)?.setPadding(padding, padding, padding, padding)
            }
            dialog.window?.let { window ->
                if (dimAmount >= 0f) window.setDimAmount(dimAmount)
                // The margin becomes the decor's left and right padding; top and bottom stay at
                // zero.
                window.decorView.setPadding(DeviceUtils.dpToPx(margin.toFloat()), 0, DeviceUtils.dpToPx(margin.toFloat()), 0)
                content?.let {
                    // A transparent background lets the content's own shape show; the window's
                    // width, height and gravity come from the content.
                    window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    window.setLayout(it.getWidth(), it.getHeight())
                    window.setGravity(it.getGravity())
                }
                // Rounds the content view if there is one, otherwise the whole decor, by clipping
                // to a rounded outline that follows the view's current size.
                if (radius > 0f) (content?.contentView ?: window.decorView).apply {
                    outlineProvider = object : ViewOutlineProvider() {
                        override fun getOutline(view: View, outline: Outline) = outline.setRoundRect(0, 0, view.width, view.height, radius)
                    }
                    clipToOutline = true
                }
            }
            return built
        }

        fun build() = create()
    }
}
