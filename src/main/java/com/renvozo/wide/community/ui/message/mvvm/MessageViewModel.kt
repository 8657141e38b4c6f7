/*
 * Drives a paged message list. Each boolean written to refreshTrigger is mapped through the model
 * into a new listing. The paged list, refresh status and load status each switch to that listing's
 * own streams, so every new trigger value replaces all three at once. Retry goes to whichever
 * listing is current. The view model also marks loaded messages read in place, then fetches a
 * video's details and opens it, closing the supplied dialog on every outcome. A nested factory
 * builds it from an Application.
 */
package com.renvozo.wide.community.ui.message.mvvm

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.paging.PagedList
import android.content.Context
import com.renvozo.wide.community.ui.feed.UserVideoActivity
import com.renvozo.wide.framework.db.entity.ErrorMsg
import com.renvozo.wide.framework.db.entity.feed.RecommendEntity
import com.renvozo.wide.framework.db.entity.message.WiderMessage
import kotlin.properties.Delegates
import unnamed.AccountHelper
import unnamed.AlertDialogBuilder
import unnamed.AppContext
import unnamed.LoadStatus
import unnamed.MessageContract
import unnamed.MessageListAdapter
import unnamed.MessageModel
import unnamed.R
import unnamed.RequestHelper
import unnamed.ResponseHandler
import unnamed.ToastUtils

class MessageViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Delegates.notNull throws if this is read before it is assigned. The mapping lambdas below
     * run only after a trigger value arrives, which is after init has set it.
     */
    private var mModel: MessageContract.Model by Delegates.notNull()

    private val refreshTrigger = MutableLiveData<Boolean>()
    /**
     * Each value written to refreshTrigger builds a fresh listing from the model, passing that
     * value and 50.
     */
    private val mListingLiveData = Transformations.map(refreshTrigger) {
        mModel.createMessageList(it, 50);
    }

    /**
     * switchMap detaches the previous listing's source when a new listing arrives, so observers
     * only ever see the newest one.
     */
    val pagedList = Transformations.switchMap(mListingLiveData) { it.pagedList } as MutableLiveData<PagedList<WiderMessage>>
    val networkState: LiveData<LoadStatus> = Transformations.switchMap(mListingLiveData) { it.refreshStatus }!!
    val initialState: LiveData<LoadStatus> = Transformations.switchMap(mListingLiveData) { it.loadStatus }!!

    init {
        mModel = MessageModel()

    }

    /**
     * Pushing true is enough to rebuild the listing through the mapping above.
     */
    fun refresh() {
        setRefreshing(true)
    }

    fun setRefreshing(refreshing: Boolean) {
        this.refreshTrigger.value = refreshing
    }

    fun getRefreshing(): Boolean? {
        return this.refreshTrigger.value
    }

    /**
     * Does nothing before the first trigger value, since no listing exists yet, or when the
     * listing has no retry function.
     */
    fun retry() {
        mListingLiveData.value?.retry?.invoke()
    }

    /**
     * Sets every loaded entry with is_readed 0 to 1 on the same list object, and counts the
     * changes. For flags [0,1,0], two entries change and count is 2. A null list, or one with no
     * unread entries, posts and notifies nothing.
     */
    fun markMessagesRead(messages: PagedList<WiderMessage>?, adapter: MessageListAdapter) {
        var count = 0
        var changed = false

        messages?.withIndex()?.forEach {
            if (it.value.is_readed == 0) {
                messages[it.index].is_readed = 1
                count++
                changed = true
            }
        }
        if (changed) {
            this.pagedList.postValue(messages)
            adapter.notifyItemRangeChanged(0, count, Any())
        }
    }

    /**
     * The dialog is dismissed on success, error and empty results alike.
     */
    fun loadVideoAndNavigate(context: Context, uid: String, videoId: String, don: AlertDialogBuilder) {
        RequestHelper.subscribeUi(
            mModel.fetchRecommend(videoId),
            object : ResponseHandler<RecommendEntity> {

                override fun onSuccess(result: RecommendEntity) {
                    don.dismiss()
                    // Status 1 opens the video only for the uploader. Status 2 opens it for
                    // anyone. Any other status just closes the dialog.
                    if (result.voiceover.status == 1) {
                        // Only the uploader may still open a video in this state
                        if (result.user.uid.toString() == AccountHelper.getUid()) {
                            openVideo(context, result, uid)
                        } else {
                            ToastUtils.show(AppContext.getResources().getString(R.string.video_unshelve_message_community))
                        }
                    } else if (result.voiceover.status == 2) {
                        openVideo(context, result, uid)
                    }
                }

                override fun onError(errorMsg: ErrorMsg) {
                    // Shows the error text, and falls back to msg when error is null or empty.
                    if (errorMsg.error.isNullOrEmpty()) {
                        ToastUtils.show(errorMsg.msg)
                    } else {
                        ToastUtils.show(errorMsg.error)
                    }
                    don.dismiss()
                }

                override fun onEmpty() {
                    don.dismiss()
                }
            }
        )
    }

    /**
     * Wraps the single result in a one-item list and starts playback at index 0.
     */
    private fun openVideo(context: Context, result: RecommendEntity, uid: String) {
        val videos = ArrayList<RecommendEntity>()
        videos.add(result)
        UserVideoActivity.start(context, uid, videos, 0, null, true);
    }

    fun getUid2() :String{
        // Works only while mModel is a MessageModel, as set in init.
        return (mModel as MessageModel).getNickname()
    }

    /**
     * Ignores modelClass and always builds a MessageViewModel, so the unchecked cast holds only
     * when that class is requested.
     */
    class ViewModelFactory(
        private val application: Application
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return MessageViewModel(
                application
            ) as T
        }
    }
}
