/*
 * Feeds a chat-style feedback list in which each message is classed as a server message, a sent
 * client message or a failed client message. That class selects both the row layout and the
 * binding. Failed rows offer a resend through a confirm dialog and ResendListener. Every add,
 * merge, set, replace and update changes the shared dataList, re-sorts it ascending by createdAt
 * with TimeComparator and refreshes the whole list. A failed row keeps its message id in the
 * resend button's tag and its spin animation in the progress view's tag, so recycled views can be
 * checked and reused.
 */
package unnamed

import android.content.Context
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation

import com.renvozo.wide.framework.db.entity.feedback.FeedbackMsg

import java.util.Collections
import java.util.LinkedList

class FeedbackAdapter(context: Context, dataSource: ArrayList<FeedbackMsg>) :
        BaseListAdapter<FeedbackMsg>(context, dataSource) {

    /**
     * View-type values that getItemViewType returns and getLayoutId matches, so each value maps to
     * one layout.
     */
    companion object {
        private const val TYPE_CLIENT_MSG = 0
        private const val TYPE_RESENDING_MSG = 1
        private const val TYPE_SERVER_MSG = 2
    }

    /**
     * Stays null until setResendListener is called, and while it is null, confirming a resend does
     * nothing.
     */
    private var resendListener: ResendListener? = null;
    private val timeComparator = TimeComparator

    /**
     * The time label is set on every bind because holders are recycled, so a row hidden for a fake
     * received message must be made visible again when it is reused.
     */
    override fun bindData(holder: ChatViewHolder, i: Int, data: FeedbackMsg) {
        if (data.isFakeRecv) {
            holder.setVisibility(AppResources.Id.community_feedback_msg_time_tv, View.GONE)
        }else{
            holder.setText(AppResources.Id.community_feedback_msg_time_tv, FeedbackMsgUtils.formatTime(data.createdAt))
            holder.setVisibility(AppResources.Id.community_feedback_msg_time_tv, View.VISIBLE)
        }
        when (getMsgType(data)) {
            TYPE_CLIENT_MSG -> {
                bindClientMsg(data, holder)
            }
            TYPE_RESENDING_MSG -> {
                bindResendingMsg(data, holder)
            }
            TYPE_SERVER_MSG -> {
                bindServerMsg(data, holder)
            }
        }
    }

   /**
    * RecyclerView passes this value to onCreateViewHolder, and BaseListAdapter forwards it to
    * getLayoutId.
    */
   override fun getItemViewType(i: Int): Int {
        var msg = dataList!![i]
        return getMsgType(msg)
    }

   /**
    * Receives a view type, not a position, and any unknown value falls back to the server layout.
    */
   override fun getLayoutId(i: Int): Int {
        var layoutId = AppResources.Layout.layout_server_msg_feedback_community
        when(i) {
            TYPE_CLIENT_MSG -> {
                layoutId = AppResources.Layout.layout_client_msg_feedback_community
            }
            TYPE_RESENDING_MSG -> {
                layoutId = AppResources.Layout.layout_client_failed_msg_feedback_community
            }
            TYPE_SERVER_MSG -> {
                layoutId = AppResources.Layout.layout_server_msg_feedback_community
            }
            else -> {}
        }
        return layoutId
    }


    /**
     * Server messages win; otherwise isSendSuc decides. For example, a client message with
     * isSendSuc false gets TYPE_RESENDING_MSG and so the failed-message layout.
     */
    private fun getMsgType(msg: FeedbackMsg): Int {
        if (msg.isServerMsg()) {
            return TYPE_SERVER_MSG;
        } else if (!msg.isServerMsg() && msg.isSendSuc) {
            return TYPE_CLIENT_MSG
        } else if (!msg.isServerMsg() && !msg.isSendSuc) {
            return TYPE_RESENDING_MSG
        }
        return TYPE_SERVER_MSG
    }

    private fun bindServerMsg(msg: FeedbackMsg, holder: ChatViewHolder) {
        holder
                .setText(AppResources.Id.community_feedback_server_msg_tv, msg.content!!)
    }

    private fun bindClientMsg(msg: FeedbackMsg, holder: ChatViewHolder) {
        holder
                .setText(AppResources.Id.community_feedback_client_msg_tv, msg.content!!)
    }

    /**
     * As in the other bind helpers, content must be non-null here.
     */
    private fun bindResendingMsg(msg: FeedbackMsg, holder: ChatViewHolder) {
        holder
                .setText(AppResources.Id.community_feedback_client_msg_tv, msg.content!!)

        // While a resend runs, the button is hidden and the spinner shown. A RotateAnimation left
        // in the tag by an earlier click is cancelled, reset and restarted rather than a new one
        // being built.
        if (msg.isReSending) {
            holder.setVisibility(AppResources.Id.community_feedback_resend_iv, View.GONE)
            val resendProgBar = holder.findView<View>(AppResources.Id.community_feedback_resend_progress_iv)
            resendProgBar.visibility = View.VISIBLE
            resendProgBar.clearAnimation()
            val tag = resendProgBar.tag;
            var operatingAnim: RotateAnimation
            if (tag is RotateAnimation) {
                operatingAnim = tag
                operatingAnim.cancel()
                operatingAnim.reset()
            } else {
                operatingAnim = createRotateAnimation()
            }
            resendProgBar.setAnimation(operatingAnim)
            operatingAnim.start()
        } else {
            // Otherwise the button is shown and tagged with this message's id, and the spinner is
            // stopped and its tag cleared, so a recycled view neither keeps spinning nor reuses an
            // old animation.
            var resendView = holder.findView<View>(AppResources.Id.community_feedback_resend_iv)
            resendView.visibility = View.VISIBLE
            resendView.tag = msg.id
            var resendProgBar = holder.findView<View>(AppResources.Id.community_feedback_resend_progress_iv)
            resendProgBar.visibility = View.GONE
            resendProgBar.clearAnimation()
            resendProgBar.tag = null;

            // The listener is replaced on every bind, and the tag check below makes sure a click
            // still belongs to the message captured here.
            resendView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val curMsgId = resendView.tag;
                    if (curMsgId is Long) {
                        val curMsg_id = curMsgId
                        // the view may have been rebound to another message since the click listener was set
                        if (curMsg_id != msg.id!!) {
                            LogUtil.debug("MsgRvAdapter", "resendView.setOnClickListener->tag curMsgId changed!")
                            return
                        }
                    } else {
                        return
                    }
                    // context must be a FragmentActivity, or this cast throws.
                    AlertDialogBuilder
                            .Builder(context as FragmentActivity)
                            .setDimAmount(0.5f).setTheme(AppResources.Style.DonStyle)
                            .message(AppResources.StringRes2.alert_send_msg_error_feedback_community)
                            .setCancelable(false)
                            .setPositiveAction(object : Runnable {
                                override fun run() {
                                    // Only a true result from onResend moves the row into its
                                    // resending state. The animation is stored in the tag so that
                                    // a rebind while isReSending can restart it.
                                    if (resendListener != null) {
                                        val resendRet = resendListener!!.onResend(msg)
                                        if (resendRet) {
                                            msg.isReSending = true
                                            resendView.visibility = View.GONE
                                            resendProgBar.visibility = View.VISIBLE
                                            val operatingAnim = createRotateAnimation()
                                            resendProgBar.setAnimation(operatingAnim)
                                            operatingAnim.start()
                                            resendProgBar.setTag(operatingAnim)
                                        }
                                    }
                                }
                            }).create().show()
                }
            })
        }
    }

    /**
     * A null message is ignored. The message is appended and the whole list re-sorted, so a
     * message with createdAt 50 added after entries at 10 and 100 ends up between them.
     */
    fun addMsg(msg: FeedbackMsg?) {
        if (msg == null) {
            return
        }
        dataList!!.add(msg)
        Collections.sort(dataList!!, timeComparator)
        notifyDataSetChanged()
    }

    /**
     * A null or empty list is a no-op.
     */
    fun addMsgs(list: List<FeedbackMsg>?) {
        if (list == null || list.isEmpty()) {
            return
        }
        dataList!!.addAll(list)
        Collections.sort(dataList!!, timeComparator)
        notifyDataSetChanged()
    }

    /**
     * Old and new messages are pooled and passed through a HashSet, so duplicates are the ones
     * equal under FeedbackMsg's equals and hashCode. The set loses order, which the sort then
     * restores.
     */
    fun mergeMsgs(list: List<FeedbackMsg>?) {
        if (list == null || list.isEmpty()) {
            return
        }
        val tmp = LinkedList<FeedbackMsg>()
        tmp.addAll(dataList!!)
        tmp.addAll(list)
        // drop duplicates before putting the messages back
        val set = HashSet<FeedbackMsg>()
        set.addAll(tmp)

        dataList!!.clear()
        dataList!!.addAll(set)
        Collections.sort(dataList!!, timeComparator)
        notifyDataSetChanged()
    }

    /**
     * Replaces the content entirely, but a null or empty list leaves the current messages in place
     * rather than clearing them.
     */
    fun setMsgs(list: List<FeedbackMsg>?) {
        if (list == null || list.isEmpty()) {
            return
        }
        dataList!!.clear()
        dataList!!.addAll(list)
        Collections.sort(dataList!!, timeComparator)
        notifyDataSetChanged()
    }

    /**
     * Matching is by id, so a delMsg with a null id or with no matching entry changes nothing by
     * itself. The sort and refresh still run whenever either argument is non-null.
     */
    fun replaceMsg(delMsg: FeedbackMsg?, newMsg: FeedbackMsg?) {
        if (delMsg != null) {
            val delMsgId = delMsg.id
            var delPos = -1
            var i = 0
            while (dataList != null && delMsgId != null && i < dataList!!.size) {
                val mId = dataList!![i].id
                if (mId != null && mId == delMsgId) {
                    delPos = i
                    break
                }
                i++
            }
            // the entry with the same id is swapped for the given instance
            if (delPos >= 0) {
                dataList!!.removeAt(delPos)
                dataList!!.add(delMsg)
            }
        }
        if (newMsg != null) {
            // newMsg is appended without checking its id against the existing entries.
            dataList!!.add(newMsg)
        }
        if (delMsg != null || newMsg != null) {
            Collections.sort(dataList!!, timeComparator)
            notifyDataSetChanged()
        }
    }

    /**
     * Only an existing entry with the same non-null id is replaced. A message not in the list is
     * not inserted, and no refresh happens.
     */
    fun updateMsg(msg: FeedbackMsg?) {
        if (msg == null) {
            return
        }
        var pos = -1
        val curMsgId = msg.id
        var i = 0
        while (dataList != null && curMsgId != null && i < dataList!!.size) {
            val mId = dataList!![i].id
            if (mId != null && mId == curMsgId) {
                pos = i
                break
            }
            i++
        }
        if (pos >= 0) {
            dataList!!.removeAt(pos)
            dataList!!.add(msg)
            Collections.sort(dataList!!, timeComparator)
            notifyDataSetChanged()
        }
    }

    /**
     * Spins once every 500 ms around the view's centre, linearly and without end, until the
     * animation is cleared.
     */
    private fun createRotateAnimation(): RotateAnimation {
        val operatingAnim = RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f)
        operatingAnim.interpolator = LinearInterpolator()
        operatingAnim.duration = 500
        operatingAnim.fillAfter = true
        operatingAnim.repeatCount = Animation.INFINITE
        return operatingAnim
    }

    fun setResendListener(mOnResendMsgListener: ResendListener) {
        resendListener = mOnResendMsgListener
    }

    /**
     * Returns whether the resend was started; true moves the row into its spinning state.
     */
    interface ResendListener {
        fun onResend(msg: FeedbackMsg): Boolean
    }
}
