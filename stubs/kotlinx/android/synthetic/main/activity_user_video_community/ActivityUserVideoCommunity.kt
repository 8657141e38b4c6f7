/* Stand-in for the Kotlin Android Extensions accessors of layout activity_user_video_community. */
package kotlinx.android.synthetic.main.activity_user_video_community

import android.app.Activity
import android.view.View
import android.widget.TextView
import android.support.v7.widget.RecyclerView
import com.renvozo.wide.community.ui.comment.ui.FeedSlideCommentLayout
import com.renvozo.wide.community.widget.FlipTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import unnamed.R

/**
 * Every call here searches the layout again and throws if the view is absent; the plugin's
 * accessors cache views and give null.
 */
val Activity.fscl_content: FeedSlideCommentLayout get() = findViewById<FeedSlideCommentLayout>(R.id.fscl_content)!!
val Activity.refreshLayout_feed_community: SmartRefreshLayout get() = findViewById<SmartRefreshLayout>(R.id.refreshLayout_feed_community)!!
val Activity.rv_feed_community: RecyclerView get() = findViewById<RecyclerView>(R.id.rv_feed_community)!!
val Activity.tv_aside_name_feed_community: FlipTextView get() = findViewById<FlipTextView>(R.id.tv_aside_name_feed_community)!!
val Activity.iv_back_feed_community: View get() = findViewById<View>(R.id.iv_back_feed_community)!!
val Activity.iv_more_feed_community: View get() = findViewById<View>(R.id.iv_more_feed_community)!!
val Activity.tv_delete_video_feed_community: TextView get() = findViewById<TextView>(R.id.tv_delete_video_feed_community)!!
