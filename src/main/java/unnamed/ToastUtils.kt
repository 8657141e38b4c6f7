package unnamed

import android.content.Context

/**
 * Short centred toasts through ToastUtil, from a text or a string resource.
 */
object ToastUtils {

    private var context: Context? = null

    @JvmStatic
    fun init(context: Context) {
        // Keeps the application context, so holding it does not leak an activity.
        this.context = context.applicationContext
    }

    @JvmStatic
    fun show(text: String?) = ToastUtil.showText(text, null)

    /**
     * Before init, the text is null.
     */
    @JvmStatic
    fun show(resId: Int) = show(context?.getString(resId))
}
