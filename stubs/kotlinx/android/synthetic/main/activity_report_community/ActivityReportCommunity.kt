/* Stands in for the Kotlin Android Extensions' synthetic view accessors of activity_report_community. */
package kotlinx.android.synthetic.main.activity_report_community

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.renvozo.wide.R

/**
 * Uncached, and throws on a missing view where the plugin gives null.
 */
val Activity.iv_report_back_community: ImageView get() = findViewById<ImageView>(R.id.iv_report_back_community)!!
val Activity.tv_report_title_community: TextView get() = findViewById<TextView>(R.id.tv_report_title_community)!!
val Activity.rv_report_reasons_community: RecyclerView get() = findViewById<RecyclerView>(R.id.rv_report_reasons_community)!!
val Activity.pb_report_community: ProgressBar get() = findViewById<ProgressBar>(R.id.pb_report_community)!!
