/*
 * Builds a loading dialog on BaseDialog, with an optional message and an optional progress-bar
 * size in dp. The superclass constructor runs before this init block, and reading rootView there
 * works only if that constructor has already called bindView. Otherwise the lateinit access
 * throws.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

class LoadingDonView(context: Context, private val textResId: Int = 0, private val barWidth: Float = 0f, private val barHeight: Float = 0f) : BaseDialog(LayoutInflater.from(context), 0) {
    private lateinit var rootView: View
    init {
        LogUtil.debug(TAG, "loadText: $textResId")
        val textView = rootView.findViewById<TextView>(R.id.tv_status_progress_don_framework)!!
        val progressBar: ProgressBar = rootView.findViewById<ProgressBar>(R.id.pb_status_progress_don_framework)!!
        // The size is applied only when both dimensions are non-zero; a single dimension on its
        // own is ignored.
        if(barHeight != 0f && barWidth != 0f){
            val layoutParams = progressBar.layoutParams
            layoutParams.height = DeviceUtils.dpToPx(barHeight.toFloat())
            layoutParams.width = DeviceUtils.dpToPx(barWidth.toFloat())
            progressBar.layoutParams = layoutParams
        }
        // A value of -1 hides the message, 0 keeps the layout's own text, and any other value is
        // set as a string resource.
        when (textResId) {
            -1 -> textView.visibility = View.GONE
            0 -> {
            }
            else -> textView.setText(textResId)
        }
    }

    override fun getLayoutId(): Int = R.layout.layout_loading_don_framework

    override fun bindView(view: View?, style: Int) {
        // Throws if BaseDialog passes a null view.
        rootView = view!!
    }

    companion object {
        private const val TAG = "LoadingDonImpl"
    }
}
