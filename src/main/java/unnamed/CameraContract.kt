package unnamed

import android.arch.lifecycle.Lifecycle
import android.databinding.ObservableField
import android.graphics.Point
import android.graphics.RectF
import android.os.Bundle
import android.view.MotionEvent
import com.renvozo.wide.framework.model.AsideEffectEntity
import com.renvozo.wide.framework.model.MtLrcEntity
import com.renvozo.wide.videotool.component.filter.data.entity.ColorFilterEntity
import com.renvozo.wide.videotool.model.RecordEntity
import com.renvozo.wide.videotool.ui.camera.CameraActivity
import com.renvozo.wide.videotool.ui.camera.entity.CameraRestoreEntity
import com.renvozo.wide.videotool.ui.camera.entity.GestureEntity
import com.renvozo.wide.videotool.ui.camera.entity.PermissionEntity
import com.renvozo.wide.videotool.ui.camera.entity.RecordStateEntity
import io.reactivex.Single
import java.lang.ref.WeakReference

/**
 * Groups the view, presenter, host and file-check interfaces for the camera screen so each side
 * depends only on these contracts.
 */
internal class CameraContract {
    interface CameraView {

        fun setProgress(progress: Float)

        fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)

        fun setRecordTime(rateSecond: Long)

        fun setFocusArea(focusArea: RectF?, meteringArea: Point?)

        fun onRestoreInstanceState(savedInstanceState: Bundle?)

        fun setColorFilter(entity: ColorFilterEntity?)

        /**
         * The observe methods take an owner and an observer, so the owner decides how long each
         * observer stays registered.
         */
        fun observePermission(owner: o, observer: v<PermissionEntity>)

        fun onSaveInstanceState(outState: Bundle)

        fun observeGesture(owner: o, observer: v<GestureEntity>)

        fun isRecording(): Boolean

        fun onTwoFingerClick()

        fun observeRecordState(owner: o, observer: v<RecordStateEntity>)

        fun observeRestoreData(owner: o, observer: v<CameraRestoreEntity>)

        fun isPreviewReady(): Boolean

        fun hideRecordView()

        fun getSpeedRate(): ObservableField<Float>

        fun getFilterPosition(): Int

        fun getLrc(): ObservableField<MtLrcEntity>

        fun hasRecord(): Boolean

        fun onReleaseResources()

        fun getRecordList(): ArrayList<RecordEntity>

        fun resetState()
    }

    /**
     * attachView is expected before the touch and record calls, which rely on an attached view.
     */
    interface CameraPresenter {

        fun attachView(view: CameraView)

        fun onTouchDown(event: MotionEvent): Boolean

        /**
         * setRecordState and updateRecordState take the same Int state codes that
         * CameraBindingAdapters matches against each view's tag.
         */
        fun setRecordState(state: Int)

        fun onTouchMove(event: MotionEvent): Boolean

        fun onTouchUp(event: MotionEvent): Boolean

        fun onClickTwoFinger()

        fun stopPreview()

        fun onDestroy()

        fun useTwoFingerGesture(): Boolean

        fun getRecordTimes(): ArrayList<Long>
    }

    interface CameraHost {
        fun setRecordProgress(progress: Float)

        fun post(action: () -> Unit)

        fun isCameraOpened(): Boolean

        fun setFilterAlpha(alpha: Float)

        fun updateRecordState(state: Int)

        /**
         * A weak reference, so holding the host does not keep the activity alive after it is
         * destroyed.
         */
        fun getActivityRef(): WeakReference<CameraActivity>

        fun getHostLifecycle(): Lifecycle

        fun getAsideEffect(): AsideEffectEntity

        fun getRecordDurations(): ArrayList<Long>

        val isRecordingFlag: Boolean

        fun release()
    }

    /**
     * Behind an interface so the file check can run off the main thread as a Single.
     */
    interface FileChecker {
        fun checkFileExists(filePath: String): Single<Boolean>
    }
}
