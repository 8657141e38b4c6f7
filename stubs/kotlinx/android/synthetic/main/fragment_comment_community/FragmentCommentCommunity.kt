/* Stands in for the Kotlin Android Extensions' synthetic view accessors of fragment_comment_community. */
package kotlinx.android.synthetic.main.fragment_comment_community

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.renvozo.wide.R

/**
 * Throws when the fragment has no view; the plugin's accessors return null and cache.
 */
val Fragment.fl_root_comment_bar_comment_community: FrameLayout get() = view!!.findViewById<FrameLayout>(R.id.fl_root_comment_bar_comment_community)!!
val Fragment.ll_comment_bar_comment_community: LinearLayout get() = view!!.findViewById<LinearLayout>(R.id.ll_comment_bar_comment_community)!!
val Fragment.et_create_comment_community: EditText get() = view!!.findViewById<EditText>(R.id.et_create_comment_community)!!
val Fragment.rv_comment_community: RecyclerView get() = view!!.findViewById<RecyclerView>(R.id.rv_comment_community)!!
