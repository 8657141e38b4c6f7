/* Stand-in for the Kotlin Android Extensions accessors of layout activity_developer_app (R.layout.b0). */
package kotlinx.android.synthetic.main.activity_developer_app

import android.app.Activity
import android.view.View
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import unnamed.R

/**
 * Each access calls findViewById again, while the real extension caches views per activity.
 */
val Activity.tv_font_developer_app: TextView get() = findViewById<TextView>(R.id.tv_font_developer_app)!!
val Activity.sb_progress_developer_app: SeekBar get() = findViewById<SeekBar>(R.id.sb_progress_developer_app)!!
val Activity.check_grp_host_app: RadioGroup get() = findViewById<RadioGroup>(R.id.check_grp_host_app)!!
val Activity.tv_config_changed_hint_host_app: TextView get() = findViewById<TextView>(R.id.tv_config_changed_hint_host_app)!!
val Activity.tvv_player_developer_app: View get() = findViewById<View>(R.id.tvv_player_developer_app)!!
