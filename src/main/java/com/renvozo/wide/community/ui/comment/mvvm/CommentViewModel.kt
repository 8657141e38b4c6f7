package com.renvozo.wide.community.ui.comment.mvvm

import com.renvozo.wide.framework.db.entity.comment.Comment
import kotlin.properties.Delegates
import unnamed.ClearableBase
import unnamed.CommentAdapter
import unnamed.CommentApiImpl
import unnamed.CommentByItemRepository
import unnamed.CommentContract
import unnamed.CommentRepository
import unnamed.ExecutorProvider
import unnamed.LoadStatus
import android.arch.lifecycle.MutableLiveData
import android.arch.paging.PagedList
import android.arch.lifecycle.ViewModelProvider

/**
 * Every member casts mRepository to CommentByItemRepository, so the repository set in init must
 * stay of that type or each call throws.
 */
class CommentViewModel(commentType: Int) : ClearableBase(), CommentContract.CommentCreator {

    private var mModel: CommentContract.IModel by Delegates.notNull()
    private var mRepository: CommentRepository by Delegates.notNull()

    init {
        mModel = CommentApiImpl()
        mRepository = CommentByItemRepository(mModel, commentType, ExecutorProvider.executor.executor)
    }


    override fun createComment(videoId: String, content: String, parentId: String) {
        (mRepository as CommentByItemRepository).createComment(videoId, content, parentId)

    }


    override fun deleteComment(commentId: String) {
        (mRepository as CommentByItemRepository).deleteComment(commentId)
    }

    fun getCommentCount(): Int {
        // Returns the repository's pendingRefresh value as-is.
        return (mRepository as CommentByItemRepository).pendingRefresh
    }

    fun setLoadStatus(loadStatus: LoadStatus) {
        (mRepository as CommentByItemRepository).loadState.value = loadStatus
    }

    fun getLoadStatus(): MutableLiveData<LoadStatus> {
        return (mRepository as CommentByItemRepository).loadState
    }

    fun getCommentList(): MutableLiveData<PagedList<Comment>> {
        return (mRepository as CommentByItemRepository).pagedList
    }

    fun getCommentTotal(): MutableLiveData<Long> {
        return (mRepository as CommentByItemRepository).getItemCount()

    }


    override fun loadMore() {
        (mRepository as CommentByItemRepository).retryRefresh()
    }

    override fun reload() {
        (mRepository as CommentByItemRepository).retryPendingLoad()
    }

    override fun bindVideo(videoId: String): Boolean {
        return (mRepository as CommentByItemRepository).setVideoId(videoId)
    }

    override fun updateCommentItem(c: Comment, adapter: CommentAdapter) {
        val map = (mRepository as CommentByItemRepository).toggleLike(c)
        // The map from toggleLike must hold an Int under "position", or this cast throws.
        val position: Int = map["position"] as Int
        // The payload key, including its space, must match the key the repository writes, or the
        // payload is null.
        adapter.notifyItemChanged(position, map["result_ comment"])
    }

    class Factory(private val commentType: Int) : ViewModelProvider.Factory {

        override fun <T : ClearableBase?> create(modelClass: Class<T>): T {
            // Always builds a CommentViewModel whatever modelClass asks for, so it is only valid
            // for this class.
            @Suppress("UNCHECKED_CAST")
            return CommentViewModel(commentType) as T

        }

    }

    companion object


}
