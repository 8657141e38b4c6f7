/* Stands in for the Kotlin Android Extensions' synthetic view accessors of activity_videocrop_videotool. */
package kotlinx.android.synthetic.main.activity_videocrop_videotool

import android.app.Activity
import android.widget.TextView
import com.renvozo.wide.R
import com.renvozo.wide.videotool.component.filter.FilterLayout
import com.renvozo.wide.videotool.ui.videocrop.crop.ChooseVideoSectionBar
import com.renvozo.wide.videotool.ui.videocrop.ratemode.VideoRateBar
import com.renvozo.wide.videotool.ui.videocrop.widget.VideoContainerLayout

/**
 * These look the view up anew each time and throw when it is missing; the plugin caches views and
 * returns null.
 */
val Activity.crop_video_container_videotool: VideoContainerLayout get() = findViewById<VideoContainerLayout>(R.id.crop_video_container_videotool)!!
val Activity.tv_lrccn_crop_videotool: TextView get() = findViewById<TextView>(R.id.tv_lrccn_crop_videotool)!!
val Activity.tv_lrcen_crop_videotool: TextView get() = findViewById<TextView>(R.id.tv_lrcen_crop_videotool)!!
val Activity.fl_filter_crop_videotool: FilterLayout get() = findViewById<FilterLayout>(R.id.fl_filter_crop_videotool)!!
internal val Activity.rate_select_videocrop: VideoRateBar get() = findViewById<VideoRateBar>(R.id.rate_select_videocrop)!!
val Activity.videotool_video_crop_cropbar: ChooseVideoSectionBar get() = findViewById<ChooseVideoSectionBar>(R.id.videotool_video_crop_cropbar)!!
