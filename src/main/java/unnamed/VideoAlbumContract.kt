/*
 * Declares the two interfaces behind the video album screen. The first is what its view model
 * exposes to the UI as LiveData: videos, count, view state and selection. The second is what a
 * repository provides as Observables for video queries and one video's view state. The enclosing
 * class has no members of its own and only groups them.
 */
package unnamed

import android.arch.lifecycle.LiveData
import android.content.Context

import com.renvozo.wide.framework.component.video.VideoEntity
import com.renvozo.wide.videotool.ui.videoalbum.mvvm.VideoAlbumViewModel
import io.reactivex.Observable

class VideoAlbumContract {

    interface IVModel {
        fun loadVideos(context: Context, bucketId: Long): LiveData<List<VideoEntity>>
        fun selectVideo(videoPath: String)
        fun getVideoCount(): LiveData<Int>
        fun hasVideos(): Boolean
        fun refresh()
        fun getViewState(): LiveData<VideoAlbumViewModel.VideoState>
    }

    interface VideoAlbumRepository {
        fun isAvailable(): Boolean
        fun queryVideos(context: Context, bucketId: Long): Observable<List<VideoEntity>>
        fun queryViewState(path: String): Observable<VideoAlbumViewModel.VideoState>
        fun bindListener(listener: VideoAlbumModel.CropProgressListener)
    }

}
