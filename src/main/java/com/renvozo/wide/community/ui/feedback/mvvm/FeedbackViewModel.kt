/*
 * Drives a feedback chat screen. It reads messages from a FeedbackRepository-backed model and
 * sends through it, then pushes the results to the view inside postAction blocks. On startup it
 * shows the stored messages, then fetches page 1 from the network. loadMsgs pages onward through
 * pageIndex, and isInLoadMore keeps it to one load at a time. Sends and resends report back
 * through SendCallback, and a reply's partner message is found by its createdAt plus one.
 * onCleared drops the view, so callbacks that arrive later skip their UI work. Factory passes the
 * view and Application to each new instance.
 */
package com.renvozo.wide.community.ui.feedback.mvvm

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import com.renvozo.wide.framework.db.entity.feedback.FeedbackMsg
import io.reactivex.android.schedulers.AndroidSchedulers
import unnamed.AppResources
import android.arch.lifecycle.ViewModel
import io.reactivex.functions.Consumer
import unnamed.FeedbackContract
import unnamed.FeedbackRepository
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import unnamed.LogUtil
import io.reactivex.Observable
import android.arch.lifecycle.ViewModelProvider

class FeedbackViewModel(private var view: FeedbackContract.FeedbackView?, app: Application) :
        AndroidViewModel(app), FeedbackContract.FeedbackPresenter {
    /**
     * Each instance builds its own repository, and every load and send goes through it.
     */
    private val model: FeedbackContract.FeedbackModel = FeedbackRepository()
    /**
     * Counts the pages loaded so far. At 0 nothing has loaded yet, which makes loadMsgs fetch by
     * time instead of by page number.
     */
    private var pageIndex = 0
    /**
     * Stays true while a loadMsgs request is outstanding. Either load callback clears it.
     */
    private var isInLoadMore = false

    /**
     * Blocks passed to postAction call this, so they see the view as it is when they run, which
     * may be null after onCleared.
     */
    fun getView(): FeedbackContract.FeedbackView?{
        return view
    }

    /**
     * The error handler for the Rx chain in loadInitialMsgs; it only logs the throwable.
     */
    private class ErrorLogger() : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            logError(e)
        }

        fun logError(e: Throwable) {
            LogUtil.logThrowable(TAG, e)
            LogUtil.debug(TAG, "getLocalFirstPageMsgs call occour error")
        }

        companion object {
            val instance = ErrorLogger()
        }
    }

    // Shows the locally stored messages first, then loads the first page from the network.
    override fun loadInitialMsgs() {
        // subscribeOn puts the map on the io scheduler, so the repository reads happen off the
        // main thread.
        Observable.just(model)
                .map(Function<FeedbackContract.FeedbackModel, ArrayList<FeedbackMsg>> { feedbackModel ->
                    val msgs = ArrayList(feedbackModel.getMsgList())
                    // The last message goes to the front of the list. Copying into a new ArrayList
                    // leaves the model's own list unchanged.
                    msgs.add(0, model.getLastMsg())
                    return@Function msgs
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { list ->
                    view?.refreshMsgs(list)
                    view?.scrollToBottom()
                    // The network load starts only after the stored list is on screen, so its
                    // refresh replaces that list.
                    loadFirstPage()
                }, ErrorLogger.instance)
    }

    override fun getMsgs(): ArrayList<FeedbackMsg> {
        return model.getAllMsgs()
    }
    override fun onCleared() {
        view = null
    }

    override fun sendText(msg: String) {
        model.sendText(msg, object : FeedbackContract.FeedbackModel.SendCallback {
            override fun onSendResult(isNetworkError: Boolean, sentMsg: FeedbackMsg?) {

                // UI work is handed to the view's postAction. If there is no view, nothing is
                // shown.
                view?.postAction {
                    showMsg(false, sentMsg!!)
                    if (isNetworkError) {
                        getView()?.showToast(AppResources.StringRes.network_connect_lost_framenwork)
                    }
                }
            }

            override fun onMsgResult(feedbackMsg: FeedbackMsg) {
                // A reply is shown as a pair: this message plus the stored one whose createdAt is
                // one higher.
                view?.postAction { showMsg(true, feedbackMsg) }
            }
        })
    }

    override fun sendMsg(localMsg: FeedbackMsg) {
        model.sendMsg(localMsg, object : FeedbackContract.FeedbackModel.SendCallback {
            override fun onMsgResult(feedbackMsg: FeedbackMsg) {

                view?.postAction {
                    // The partner message is looked up by createdAt + 1, the same key that showMsg
                    // uses.
                    val msg = model.getMsgById(feedbackMsg.createdAt + 1)
                    if (view != null) {
                        view?.showReplacedMsg(feedbackMsg, msg)
                        view?.scrollToBottom()
                    }
                }
            }

            override fun onSendResult(isNetworkError: Boolean, msg: FeedbackMsg?) {
                view?.postAction {
                    if (isNetworkError) {
                        getView()?.showToast(AppResources.StringRes.network_connect_lost_framenwork)
                    }
                    // On failure the message is marked as not sent and no longer resending, then
                    // redrawn.
                    localMsg.isReSending = false
                    localMsg.isSendSuc = false
                    getView()?.updateMsg(localMsg)
                }
            }
        })
    }

    private fun loadFirstPage() {
        // Requests page 1, anchored at the current time.
        model.loadMsgsPage(1, System.currentTimeMillis(), object : FeedbackContract.FeedbackModel.LoadCallback {
            override fun onMsgsLoaded(isSuccess: Boolean, msgs: ArrayList<FeedbackMsg>) {

                LogUtil.debug(TAG, "loadFirstPageNetMsg->onSuc" + msgs)
                view?.postAction {
                    if (!msgs.isEmpty()) {
                        // Here the last message goes at the end, while loadInitialMsgs puts it at
                        // index 0.
                        msgs.add(model.getLastMsg())
                        getView()?.refreshMsgs(msgs)
                        getView()?.scrollToBottom()
                    }
                    getView()?.showEmpty()
                    // This is set even when the page comes back empty, so the next loadMsgs asks
                    // for page 2.
                    pageIndex = 1
                }
            }

            override fun onFinished(isNetworkError: Boolean) {
                if (isNetworkError) {
                    view?.postAction {
                        getView()?.showToast(AppResources.StringRes.network_connect_lost_framenwork)
                        getView()?.showEmpty()
                    }
                }
            }
        })
    }

    override fun loadMsgs() {

        LogUtil.debug(TAG, "loadMore->mCurPageIndex:" + pageIndex + " mIsInLoadMore:" + isInLoadMore)
        // A second call made while a load is in flight returns at once.
        if (isInLoadMore) {
            return
        }
        isInLoadMore = true
        val pageNo = pageIndex + 1
        val mLoadCallback = object : FeedbackContract.FeedbackModel.LoadCallback {
            override fun onMsgsLoaded(isSuccess: Boolean, msgs: ArrayList<FeedbackMsg>) {
                LogUtil.debug(TAG, "invokeGetConversationApi->onSuc" + msgs + " PageIndex:" + pageIndex)
                view?.postAction {
                    if (!msgs.isEmpty()) {
                        getView()?.appendMsgs(msgs)
                        // The index advances only for a non-empty, successful page. For example,
                        // pageIndex 1 with 10 messages becomes 2; with none it stays 1, and the
                        // next call asks for the same page again.
                        if (isSuccess) pageIndex += 1
                    }
                    getView()?.showEmpty()
                    isInLoadMore = false
                }
            }

            override fun onFinished(isNetworkError: Boolean) {
                view?.postAction {
                    if (isNetworkError) {
                        getView()?.showToast(AppResources.StringRes.network_connect_lost_framenwork)
                        getView()?.showEmpty()
                    }
                    isInLoadMore = false
                }
            }
        }

        // With pageIndex 0 no page has loaded yet, so it fetches messages after the current time
        // instead of a page number.
        if (pageNo == 1) {
            val ts = System.currentTimeMillis()
            model.loadMsgsAfter(ts, mLoadCallback)
        } else {
            val allMsgs = model.getAllMsgs()
            // The anchor is the createdAt of the second message held; with zero or one message it
            // falls back to now. For example, pageIndex 2 with 8 messages requests page 3 at
            // allMsgs[1].createdAt.
            val timeStamp = if (allMsgs.isEmpty() || allMsgs.size == 1)
                System.currentTimeMillis()
            else
                allMsgs[1].createdAt
            model.loadMsgsPage(pageNo, timeStamp, mLoadCallback)
        }
    }

    private fun showMsg(showPair: Boolean, msg: FeedbackMsg) {
        // The local copy lets Kotlin smart-cast the view to non-null for the whole block.
        val viewLocal = view
        if (viewLocal != null) {
            if (showPair) {
                val msgs = ArrayList<FeedbackMsg>()
                msgs.add(msg)
                // Pairs the message with the one stored at createdAt + 1.
                msgs.add(model.getMsgById(msg.createdAt + 1))
                viewLocal.showMsgs(msgs)
            } else {
                viewLocal.showMsg(msg)
            }
            viewLocal.scrollToBottom()
        }
    }

    class Factory(private val view: FeedbackContract.FeedbackView,
                  private val app: Application) : ViewModelProvider.Factory {

        /**
         * modelClass is ignored, so every request returns a FeedbackViewModel cast to T.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return FeedbackViewModel(view, app) as T
        }
    }

    companion object {
        private val TAG: String = "DeveloperViewModel"
    }
}
