/*
 * Static helpers that push camera-screen state into views: a text's selected flag from a matching
 * value, a control's visibility and alpha from the record state, lyric text in one of two
 * languages, the speed icon and the speed bar's rate. Each one reads only its arguments and the
 * view's tag, and sets the view directly.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.renvozo.wide.framework.model.MtLrcEntity
import com.renvozo.wide.videotool.model.SpeedMode
import com.renvozo.wide.videotool.ui.camera.widget.TakeVideoBarView

object CameraBindingAdapters {
    @JvmStatic
    fun setSelectedIfEqual(tv: TextView, percent: Float?, value: Float) {
        // A null percent never equals value, so the text is then unselected.
        tv.isSelected = percent == value
    }

    @JvmStatic
    fun updateRecordStateView(view: View, state: Int, recording: Boolean) {
        LogUtil.debug("CameraUIFragment", "onRecordStateView view.id=$view.id state=$state recording=$recording")
        // The tag lists the states a view shows in; with no tag the view is left as it is.
        val stateIds = view.getTag(R.id.id_for_record_state)
        if (stateIds != null) {
            // A plain substring match on the tag's text: tag "12" shows the view for state 1 and
            // for state 2, and also for state 12.
            if (stateIds.toString().contains(state.toString())) {
                view.visibility = View.VISIBLE
                // Only a fully faded view is brought back; a partial alpha set elsewhere is kept.
                if (view.alpha == 0.0f) {
                    view.alpha = 1.0f
                }
                if (recording) {
                    when (view.id) {
                        // These two controls stay VISIBLE while recording, but fully transparent.
                        R.id.tv_next_camera_videotool, R.id.iv_delete_camera_videotool -> {
                            view.alpha = 0.0f
                        }
                        else -> {
                        }
                    }
                }
            } else {
                view.visibility = View.INVISIBLE
                LogUtil.debug("CameraUIFragment", "onRecordStateView alpha=" + view.alpha)
            }
            // The delete button's word, laid over it, shows, hides and fades with it.
            if (view.id == R.id.iv_delete_camera_videotool) {
                // The parent cast and the non-null assertion throw if the delete icon's parent
                // lacks the word view.
                val word = (view.parent as View).findViewById<View>(R.id.tv_delete_camera_videotool)!!
                word.visibility = view.visibility
                word.alpha = view.alpha
            }
        }
    }

    @JvmStatic
    fun setLrcText(tv: TextView, entity: MtLrcEntity?, isEnglish: Boolean) {
        tv.text = if (entity == null) {
            ""
        } else if (isEnglish) {
            entity.content_en
        } else {
            entity.content
        }
    }

    @JvmStatic
    fun setSpeedText(iv: ImageView, mode: Float?) {
        // A null or unknown mode falls back to the x1 icon.
        when (mode) {
            SpeedMode.Quick.value -> iv.setImageResource(R.drawable.selector_speed_x3_camera_videotool)
            SpeedMode.Slow.value -> iv.setImageResource(R.drawable.selector_speed_dot2_camera_videotool)
            SpeedMode.Normal.value -> iv.setImageResource(R.drawable.selector_speed_x1_camera_videotool)
            else -> iv.setImageResource(R.drawable.selector_speed_x1_camera_videotool)
        }
    }

    @JvmStatic
    fun setVideoRate(tvb: TakeVideoBarView, rate: Float?) {
        // A null rate is passed on as the normal speed value.
        tvb.setVideoRate(rate ?: SpeedMode.Normal.value)
    }
}
