/*
 * Feed-screen view model that forwards each feed, message and video-action call to one
 * FeedViewModel instance and returns its LiveData unchanged. It also listens for connectivity
 * broadcasts through a NetworkStateReceiver and exposes that receiver's networkState. The receiver
 * is registered on the application at construction and unregistered in onCleared. The nested
 * factory supplies a fresh FeedViewModel for each instance.
 */
package com.renvozo.wide.community.ui.feed.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.renvozo.wide.framework.db.entity.ErrorMsg
import com.renvozo.wide.framework.db.entity.feed.RecommendEntity
import unnamed.FeedViewModel
import unnamed.NetworkStateReceiver
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

class RecommendViewmodel(application: Application, private val recommendRepository: FeedViewModel) : AndroidViewModel(application) {

    private val connectivityReceiver = NetworkStateReceiver()

    /**
     * The receiver is registered on the application context, so it outlives any activity and must
     * be unregistered in onCleared.
     */
    init {
        val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        application.registerReceiver(connectivityReceiver, intentFilter)
    }

    fun getRecommendList(cursor: String): LiveData<List<RecommendEntity>> {
        return recommendRepository.getRecommendList(cursor)
    }

    fun removeRecommend(cursor: String) {
        recommendRepository.refresh(cursor)
    }

    fun markRecommendRead(id: String) {
        recommendRepository.loadRecommend(id)
    }

    fun getNewMessageCount(): LiveData<Int> {
        return recommendRepository.getMessageCount()
    }

    fun clearNewMessages() {
        recommendRepository.loadMessageCount()
    }

    fun getErrorMessages(): LiveData<ErrorMsg> {
        return recommendRepository.getErrorLiveData()
    }

    fun getNetworkState(): LiveData<Int> {
        return connectivityReceiver.networkState
    }

    fun getUnreadMessageCount(): LiveData<Int> {
        return recommendRepository.getProgress()
    }

    fun deleteRecommendById(id: String) {
        recommendRepository.deleteVideo(id)
    }

    fun trackRecommendView(cursor: String?) {
        recommendRepository.setCursor(cursor)
    }

    /**
     * progress defaults to null for actions that carry no progress value.
     */
    fun sendAction(type: String, id: String, progress: Float? = null) {
        recommendRepository.updateVideoAction(type, id, progress)
    }

    fun cacheVideoUrl(vId: String) {
        recommendRepository.handleUrl(vId)
    }

    /**
     * Releases the repository and drops the receiver registration made in init; unregistering an
     * already removed receiver throws, so this runs once per instance.
     */
    override fun onCleared() {
        super.onCleared()
        recommendRepository.release()
        getApplication<Application>().unregisterReceiver(connectivityReceiver)
    }


    class RecommendViewmodelFactory(private val application: Application) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Whatever modelClass is requested, a RecommendViewmodel is built with a new
            // FeedViewModel and cast to T.
            return RecommendViewmodel(application, FeedViewModel()) as T
        }
    }
}
