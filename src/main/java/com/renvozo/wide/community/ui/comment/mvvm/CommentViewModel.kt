/*
 * Forwards comment actions and paging data to a repository built in init from a CommentApiImpl,
 * the comment type and a shared executor. A screen binds a video id, observes the comment list,
 * total and load status LiveData, and sends create, delete, like and retry calls through this
 * class. Like results come back as adapter rows and a payload, which updateCommentItem uses to
 * redraw those rows. Factory exists because ViewModelProvider cannot pass the comment type to the
 * constructor by itself.
 */
package com.renvozo.wide.community.ui.comment.mvvm

import com.renvozo.wide.framework.db.entity.comment.Comment
import kotlin.properties.Delegates
import unnamed.CommentAdapter
import unnamed.CommentApiImpl
import unnamed.CommentContract
import unnamed.CommentViewModel2
import unnamed.CommentViewContract
import unnamed.ExecutorProvider
import unnamed.LoadStatus
import android.arch.lifecycle.MutableLiveData
import android.arch.paging.PagedList
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

/**
 * Every member casts mRepository to CommentViewModel2, so the repository set in init must
 * stay of that type or each call throws.
 */
class CommentViewModel(commentType: Int) : ViewModel(), CommentContract.CommentCreator {

    private var mModel: CommentContract.CommentApi by Delegates.notNull()
    private var mRepository: CommentViewContract by Delegates.notNull()

    /**
     * mModel is assigned first because the repository constructor takes it. Both notNull delegates
     * throw if read before this block runs.
     */
    init {
        mModel = CommentApiImpl()
        mRepository = CommentViewModel2(mModel, commentType, ExecutorProvider.getInstance().getExecutor())
    }


    override fun createComment(videoId: String, content: String, parentId: String) {
        (mRepository as CommentViewModel2).createComment(videoId, content, parentId)

    }


    override fun deleteComment(commentId: String) {
        (mRepository as CommentViewModel2).deleteComment(commentId)
    }

    fun getCommentCount(): Int {
        return (mRepository as CommentViewModel2).pendingRefresh
    }

    /**
     * Writing through value is LiveData's main-thread setter, so this must be called on the main
     * thread.
     */
    fun setLoadStatus(loadStatus: LoadStatus) {
        (mRepository as CommentViewModel2).loadState.value = loadStatus
    }

    fun getLoadStatus(): MutableLiveData<LoadStatus> {
        return (mRepository as CommentViewModel2).loadState
    }

    fun getCommentList(): MutableLiveData<PagedList<Comment>> {
        return (mRepository as CommentViewModel2).pagedList
    }

    fun getCommentTotal(): MutableLiveData<Long> {
        return (mRepository as CommentViewModel2).itemCount

    }


    override fun loadMore() {
        (mRepository as CommentViewModel2).retryRefresh()
    }

    override fun reload() {
        (mRepository as CommentViewModel2).retryPendingLoad()
    }

    override fun bindVideo(videoId: String): Boolean {
        return (mRepository as CommentViewModel2).setVideoId(videoId)
    }

    override fun updateCommentItem(c: Comment, adapter: CommentAdapter) {
        // The returned map is read with unchecked casts, so "positions" must hold a List of Int.
        val map = (mRepository as CommentViewModel2).toggleLike(c)
        // The payload key, including its space, must match the key the repository writes, or the
        // payload is null.
        // Each row of the comment is redrawn (a hot comment is listed twice)
        @Suppress("UNCHECKED_CAST")
        for (row in map["positions"] as List<Int>) adapter.notifyItemChanged(row, map["result_ comment"])
    }

    /**
     * create ignores modelClass and always builds a CommentViewModel with the stored comment type.
     */
    class Factory(private val commentType: Int) : ViewModelProvider.Factory {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return CommentViewModel(commentType) as T

        }

    }

    companion object


}
