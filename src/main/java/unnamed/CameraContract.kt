package unnamed

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.databinding.ObservableField
import android.graphics.Point
import android.graphics.RectF
import android.os.Bundle
import android.view.MotionEvent
import com.renvozo.wide.framework.model.AsideEffectEntity
import com.renvozo.wide.framework.model.MtLrcEntity
import com.renvozo.wide.videotool.component.filter.data.entity.ColorFilterEntity
import com.renvozo.wide.videotool.model.RecordEntity
import com.renvozo.wide.videotool.ui.camera.entity.CameraRestoreEntity
import com.renvozo.wide.videotool.ui.camera.entity.GestureEntity
import com.renvozo.wide.videotool.ui.camera.entity.PermissionEntity
import com.renvozo.wide.videotool.ui.camera.entity.RecordStateEntity
import io.reactivex.Single
import java.lang.ref.WeakReference

/**
 * Groups the view model, fragment, host and file-check interfaces for the camera screen so each side
 * depends only on these contracts.
 */
class CameraContract {
    /**
     * The view model: camera, recorder, narration and the recorded clips.
     */
    interface CameraView {

        fun restoreState(state: Bundle?)

        fun saveState(outState: Bundle)

        fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)

        fun onReleaseResources()

        /**
         * True while the camera waits for a permission.
         */
        fun isRecording(): Boolean

        /**
         * The observe methods take an owner and an observer, so the owner decides how long each
         * observer stays registered.
         */
        fun observePermission(owner: LifecycleOwner, observer: Observer<PermissionEntity>)

        fun observeGesture(owner: LifecycleOwner, observer: Observer<GestureEntity>)

        fun observeRecordState(owner: LifecycleOwner, observer: Observer<RecordStateEntity>)

        fun observeCameraRestore(owner: LifecycleOwner, observer: Observer<CameraRestoreEntity>)

        /** Switches the camera. */
        fun hideRecordView()

        /** True when the camera is ready and not recording. */
        fun isFrontCamera(): Boolean

        /** Starts recording; the rects give the clip's band on the preview. */
        fun setFocusArea(viewRect: RectF, fullSize: Point)

        /** Stops recording. */
        fun refreshView()

        fun setColorFilter(filter: ColorFilterEntity)

        fun setRecordTime(time: Long)

        /** Sets the recording speed. */
        fun setProgress(progress: Float)

        fun getSpeedObservable(): ObservableField<Float>

        fun getFilterIndex(): Int

        fun getLrcObservable(): ObservableField<MtLrcEntity>

        /** Clears every clip. */
        fun stopPreview()

        /** Deletes the last clip. */
        fun isLrcShown(): Boolean

        fun getRecordList(): ArrayList<RecordEntity>
    }

    /**
     * The fragment with the record controls; setView comes before the touch and record calls.
     */
    interface CameraPresenter {

        fun setView(viewModel: CameraView)

        /** Stops a running recording and tells whether there was one. */
        fun isRecording(): Boolean

        fun getRecordStamps(): ArrayList<Long>

        fun onTouchDown(event: MotionEvent?): Boolean

        fun onTouchMove(event: MotionEvent?): Boolean

        fun onTouchUp(event: MotionEvent?): Boolean

        fun setFilterIndex(position: Int)

        fun onFilterPrevious()

        fun onFilterNext()

        fun hideFilters()
    }

    /**
     * The activity.
     */
    interface CameraHost {
        /**
         * A weak reference, so holding the host does not keep the activity alive after it is
         * destroyed.
         */
        val activityRef: WeakReference<out Activity>

        val lifecycle2: Lifecycle

        val asideEffect: AsideEffectEntity

        val recordTimes: ArrayList<Long>

        fun isRecordingFlag(): Boolean

        fun isPreviewReady(): Boolean

        fun setOnTakeCallback(action: () -> Unit)

        fun setFilterIndex(index: Int)

        fun resetState()

        /** Opens the preview. */
        fun setSpeedRate(fontRatio: Float)

        /** Opens the album. */
        fun setFilterAlpha(fontRatio: Float)
    }

    /**
     * Behind an interface so the file check can run off the main thread as a Single.
     */
    interface FileChecker {
        fun checkFileExists(filePath: String): Single<Boolean>
    }
}
