/* Stand-in for the Kotlin Android Extensions accessors of layout fragment_camera_ui_videotool. */
package kotlinx.android.synthetic.main.fragment_camera_ui_videotool

import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.renvozo.wide.videotool.component.filter.FilterLayout
import com.renvozo.wide.videotool.ui.camera.widget.RatioMaskView
import com.renvozo.wide.videotool.ui.camera.widget.RecordButton
import com.renvozo.wide.videotool.ui.camera.widget.TakeVideoBarView
import unnamed.R

/**
 * Each accessor throws when the fragment has no view or the id is missing, and searches again on
 * every call; the plugin's fragment accessors give null in both cases and cache views until
 * onDestroyView.
 */
val Fragment.fl_bottombar_camera_videotool: View get() = view!!.findViewById<View>(R.id.fl_bottombar_camera_videotool)!!
val Fragment.fl_filter_camera_videotool: FilterLayout get() = view!!.findViewById<FilterLayout>(R.id.fl_filter_camera_videotool)!!
val Fragment.iv_back_camera_videotool: ImageView get() = view!!.findViewById<ImageView>(R.id.iv_back_camera_videotool)!!
val Fragment.iv_delete_camera_videotool: ImageView get() = view!!.findViewById<ImageView>(R.id.iv_delete_camera_videotool)!!
val Fragment.iv_filter_camera_videotool: ImageView get() = view!!.findViewById<ImageView>(R.id.iv_filter_camera_videotool)!!
val Fragment.iv_import_camera_videotool: ImageView get() = view!!.findViewById<ImageView>(R.id.iv_import_camera_videotool)!!
val Fragment.iv_speed_camera_videotool: ImageView get() = view!!.findViewById<ImageView>(R.id.iv_speed_camera_videotool)!!
val Fragment.iv_switch_camera_videotool: ImageView get() = view!!.findViewById<ImageView>(R.id.iv_switch_camera_videotool)!!
val Fragment.ll_speed_layout_camera_videotool: View get() = view!!.findViewById<View>(R.id.ll_speed_layout_camera_videotool)!!
val Fragment.record_btn_camera_videotool: RecordButton get() = view!!.findViewById<RecordButton>(R.id.record_btn_camera_videotool)!!
val Fragment.rmv_mask_camera_videotool: RatioMaskView get() = view!!.findViewById<RatioMaskView>(R.id.rmv_mask_camera_videotool)!!
val Fragment.tv_lrccn_camera_videotool: TextView get() = view!!.findViewById<TextView>(R.id.tv_lrccn_camera_videotool)!!
val Fragment.tv_next_camera_videotool: TextView get() = view!!.findViewById<TextView>(R.id.tv_next_camera_videotool)!!
val Fragment.tvb_progress_camera_videotool: TakeVideoBarView get() = view!!.findViewById<TakeVideoBarView>(R.id.tvb_progress_camera_videotool)!!
val Fragment.tv_speed_dot2_camera_videotool: TextView get() = view!!.findViewById<TextView>(R.id.tv_speed_dot2_camera_videotool)!!
val Fragment.tv_speed_x1_camera_videotool: TextView get() = view!!.findViewById<TextView>(R.id.tv_speed_x1_camera_videotool)!!
val Fragment.tv_speed_x3_camera_videotool: TextView get() = view!!.findViewById<TextView>(R.id.tv_speed_x3_camera_videotool)!!
