/* Stands in for the Kotlin Android Extensions' synthetic view accessors of activity_message_community. */
package kotlinx.android.synthetic.main.activity_message_community

import android.app.Activity
import android.support.v7.widget.RecyclerView
import com.renvozo.wide.R

/**
 * A missing view throws here; Kotlin Android Extensions give null.
 */
val Activity.rv_msg_message_community: RecyclerView get() = findViewById<RecyclerView>(R.id.rv_msg_message_community)!!
