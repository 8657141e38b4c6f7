/*
 * Shows a full-screen export screen: a header image sized from the screen width, a randomly picked
 * subtitle hint with its author line in the PathUtil typeface, an optional preview bitmap and a
 * progress bar. A caller builds it with create(), passes a bitmap through setPreviewBitmap before
 * its view is created, and then feeds timings to setExportProgress while the view exists.
 * onViewCreated starts the bar at its maximum, and each setExportProgress call overwrites that
 * value.
 */
package unnamed

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import com.renvozo.wide.framework.widget.LetterSpacingTextView

import java.util.Random

class ExportPreviewFragment : BaseFragment2() {

    /**
     * Only stored by setPreviewBitmap and read once in onViewCreated, so a bitmap set after the
     * view is built does not change the image.
     */
    private var previewBitmap: Bitmap? = null

    companion object {
        fun create(): ExportPreviewFragment {
            return ExportPreviewFragment()
        }
    }

    fun setPreviewBitmap(previewBitmap: Bitmap?) {
        this.previewBitmap = previewBitmap
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_export_video_videotool, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //动态高度
        val ivExportLoadingBg =
            view!!.findViewById<ImageView>(R.id.iv_export_loading_bg_preview_videotool)!!
        ivExportLoadingBg.layoutParams.also {
            // The header height is the screen width times 0.54667; a 1080-wide screen gives 590.4,
            // truncated to 590.
            it.height = (CommonUtil.getScreenWidth().times(0.54667f)).toInt()
            ivExportLoadingBg.layoutParams = it
        }

        val exportSubtitleHintPreview =
            context!!.resources.getStringArray(R.array.exporting_subtitle_hint_preview_videotool)
        val exportSubtitleHint2 = exportSubtitleHintPreview[Random().nextInt(exportSubtitleHintPreview.size)]
        // Each hint entry must contain a '#'. The text before it fills the subtitle and the text
        // after it fills the author line, and an entry without one makes index 1 throw.
        val exportSubtitleText = exportSubtitleHint2.split('#')
        view!!.findViewById<LetterSpacingTextView>(R.id.tv_export_subtitle_preview_videotool)!!.text =
            exportSubtitleText[0]
        view!!.findViewById<LetterSpacingTextView>(R.id.tv_export_subtitle_author_preview_videotool)!!.text =
            exportSubtitleText[1]

        if (BitmapUtils.isBitmapValid(previewBitmap)) {
            view!!.findViewById<ImageView>(R.id.iv_export_loading_bg_preview_videotool)!!
                .setImageBitmap(previewBitmap)
        }
        //已完成
        view!!.findViewById<ProgressBar>(R.id.pb_export_preview_videotool)!!.progress =
            view!!.findViewById<ProgressBar>(R.id.pb_export_preview_videotool)!!.max

        //字体
        view!!.findViewById<LetterSpacingTextView>(R.id.tv_export_subtitle_author_preview_videotool)!!.typeface =
            PathUtil.getTypeface()
        view!!.findViewById<LetterSpacingTextView>(R.id.tv_export_subtitle_preview_videotool)!!.typeface =
            PathUtil.getTypeface()
    }

    /**
     * Uses view!!, so it throws when called while the fragment has no view.
     */
    fun setExportProgress(currentMs: Long, totalMs: Long) {
        // Progress is (totalMs - currentMs) in thousandths of totalMs: current 2500 and total
        // 10000 give 7500 * 1000 / 10000 = 750, and a totalMs of 0 throws ArithmeticException.
        val progress = (totalMs - currentMs) * 1000 / totalMs
        // The animated setProgress overload exists only from API 24 (N), so older versions set the
        // value directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view!!.findViewById<ProgressBar>(R.id.pb_export_preview_videotool)!!
                .setProgress(progress.toInt(), true)
        } else {
            view!!.findViewById<ProgressBar>(R.id.pb_export_preview_videotool)!!.progress =
                progress.toInt()
        }
    }

    override fun isAttachAllowed(): Boolean {
        return true
    }

    override fun getPriority(): Int {
        return 1
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
