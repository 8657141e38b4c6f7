/*
 * Shows a full-screen publish screen with an optional cover bitmap, a description field and back
 * and publish buttons. The description hint is hidden while the field has focus. Touching the
 * layout hides the keyboard and pulls focus away from the field. The field is limited through
 * LengthLimitFilter with a toast on overflow. Clicks are throttled and tracked: back opens the
 * community module, and publish calls publishVideo on the host activity.
 */
package unnamed

import android.graphics.Bitmap
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.renvozo.wide.framework.moduleprotocal.ModuleCommunityInterface
import com.renvozo.wide.videotool.ui.preview.PreviewVideoActivity

class PublishPreviewFragment : BaseFragment2(), View.OnClickListener {
    /**
     * Read only in onViewCreated, so it must be set before the view is created for the cover to
     * appear.
     */
    private var coverBitmap: Bitmap? = null
    fun setCoverBitmap(coverBitmap: Bitmap?) {
        this.coverBitmap = coverBitmap
    }

    companion object{
        fun create():PublishPreviewFragment{
            return PublishPreviewFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_publish_video_videotool, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (coverBitmap != null) {
            view!!.findViewById<ImageView>(R.id.iv_cover_publish_preview_videotool)!!.setImageBitmap(coverBitmap)
        }
        // While the field is focused its hint is moved into its tag and cleared, and on focus loss
        // the tag is written back as the hint.
        view!!.findViewById<EditText>(R.id.et_desc_publish_preview_videotool)!!.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    val hint = view!!.findViewById<EditText>(R.id.et_desc_publish_preview_videotool)!!.hint.toString()
                    view!!.findViewById<EditText>(R.id.et_desc_publish_preview_videotool)!!
                        .tag = hint
                    view!!.findViewById<EditText>(R.id.et_desc_publish_preview_videotool)!!.hint = ""
                } else {
                    val tag = view!!.findViewById<EditText>(R.id.et_desc_publish_preview_videotool)!!.tag.toString()
                    view!!.findViewById<EditText>(R.id.et_desc_publish_preview_videotool)!!.hint = tag
                }
            }
        // On ACTION_DOWN the keyboard is hidden if it is visible. Every touch then asks the root
        // for focus so the description field can lose focus and get its hint back, and returning
        // false leaves the touch unconsumed.
        view!!.findViewById<ConstraintLayout>(R.id.cl_root_publish_preview_videotool)!!.setOnTouchListener(
            View.OnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN && KeyboardUtil.isKeyboardVisible()) {
                    KeyboardUtil.hideKeyboard(activity)
                }
                view!!.findViewById<ConstraintLayout>(R.id.cl_root_publish_preview_videotool)!!.requestFocus()
                false
            })
        // Replaces any existing filters on the field with one LengthLimitFilter set to 60 that
        // reports overflow through PublishDescLimitCallback.
        view!!.findViewById<EditText>(R.id.et_desc_publish_preview_videotool)!!.filters = arrayOf<InputFilter>(
            LengthLimitFilter(
                60,
                PublishDescLimitCallback()
            )
        )
        view!!.findViewById<ImageView>(R.id.iv_back_publish_preview_videotool)!!.setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_publish_preview_videotool)!!.setOnClickListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        // Throttled clicks are dropped before any tracking or navigation.
        if (isClickThrottled()) {
            return
        }
        val id = v!!.id
        if (id == R.id.iv_back_publish_preview_videotool) {
            PreviewStatistics.trackClick()
            val moduleCommunityInterface =
                ModuleManager.getInstance().get(ModuleCommunityInterface::class.java)
            moduleCommunityInterface.gotoCommunity(context!!)
        } else if (id == R.id.tv_publish_preview_videotool) {
            // The publish path requires the host activity to be a PreviewVideoActivity, because
            // the cast below throws otherwise.
            PreviewStatistics.trackClick()
            (activity as PreviewVideoActivity).publishVideo()
        }
    }

    override fun isAttachAllowed(): Boolean {
        return true
    }

    override fun getPriority(): Int {
        // Returns 2, where ExportPreviewFragment returns 1.
        return 2
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    class PublishDescLimitCallback : LengthLimitFilter.OverflowListener {
        /**
         * Shows a toast each time the filter reports that the limit of 60 was exceeded.
         */
        override fun onLimitExceeded() {
            ToastUtils.show(R.string.video_publish_desc_limit_preview_videotool)
        }
    }
}
