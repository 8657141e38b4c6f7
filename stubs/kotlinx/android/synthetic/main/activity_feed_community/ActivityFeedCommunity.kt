/* Stand-in for the Kotlin Android Extensions accessors of layout activity_feed_community. */
package kotlinx.android.synthetic.main.activity_feed_community

import android.app.Activity
import android.view.View
import android.widget.TextView
import android.support.v7.widget.RecyclerView
import com.renvozo.wide.community.ui.comment.ui.FeedSlideCommentLayout
import com.renvozo.wide.community.widget.FlipTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import unnamed.R

/**
 * Each accessor runs findViewById again on every call and throws on a missing view; the plugin's
 * accessors cache views and return null.
 */
val Activity.fscl_content: FeedSlideCommentLayout get() = findViewById<FeedSlideCommentLayout>(R.id.fscl_content)!!
val Activity.refreshLayout_feed_community: SmartRefreshLayout get() = findViewById<SmartRefreshLayout>(R.id.refreshLayout_feed_community)!!
val Activity.rv_feed_community: RecyclerView get() = findViewById<RecyclerView>(R.id.rv_feed_community)!!
val Activity.tv_aside_name_feed_community: FlipTextView get() = findViewById<FlipTextView>(R.id.tv_aside_name_feed_community)!!
val Activity.iv_camera_feed_community: View get() = findViewById<View>(R.id.iv_camera_feed_community)!!
val Activity.iv_user_feed_community: View get() = findViewById<View>(R.id.iv_user_feed_community)!!
val Activity.iv_msg_feed_community: View get() = findViewById<View>(R.id.iv_msg_feed_community)!!
val Activity.iv_red_point_community: View get() = findViewById<View>(R.id.iv_red_point_community)!!
val Activity.rv_publish_feed_community: RecyclerView get() = findViewById<RecyclerView>(R.id.rv_publish_feed_community)!!
