/*
 * Stores and reads the camera screen's settings through one preference file, "CameraOptionUtil":
 * facing, filter index, the restore data for recorded clips and the aside effect, the last two as
 * JSON. Reads never fail: a missing key yields a default, and a parse failure yields a fresh
 * entity. It also builds fixed recorder inputs, the crop stamper and a list of skip intervals,
 * anew on each call. clearRecordFiles ties these together: it captures the clip paths, empties and
 * saves the restore data, resets the aside effect, and then wipes the record directory on a
 * background thread.
 */
package unnamed

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.renvozo.library.camera.MTCamera
import com.renvozo.library.camera.component.videorecorder.MTVideoRecorder
import com.renvozo.wide.framework.model.AsideEffectEntity
import com.renvozo.wide.videotool.ui.camera.CameraActivity
import com.renvozo.wide.videotool.ui.camera.entity.CameraRestoreEntity
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

/**相机参数
 */
class CameraOptionHolder {

    companion object {

        fun getRecordDir(): String = PathUtil.getFilesSubDir("video_record").absolutePath

        /**
         * Millisecond wall-clock text, so two calls within the same millisecond give the same
         * name.
         */
        fun newFileName(): String = (System.currentTimeMillis()).toString()

        /** The watermark that a recording draws when it asks for one. */
        val watermark: Bitmap
            get() = BitmapFactory.decodeResource(AppContext.getApplication().resources, R.drawable.watermark_videotool)

        /**
         * The time stamper is built from the four fixed values 0, 0.9, 1 and 0.1.
         */
        fun getCropRect() = MTVideoRecorder.TimeStamper(0.0f, 0.9F, 1.0F, 0.1F)


        /**一些列固定的时间戳
         */
        fun getRecordSizes() = ArrayList<MTVideoRecorder.SkipTimeValue>().apply {
            // 28 pairs, each with start below end, in strictly ascending order with no overlap; a
            // new list is built on each call.
            add(MTVideoRecorder.SkipTimeValue(766.6F, 1400F))
            add(MTVideoRecorder.SkipTimeValue(1633.3F, 2000F))
            add(MTVideoRecorder.SkipTimeValue(2433.3F, 2833.3F))
            add(MTVideoRecorder.SkipTimeValue(3200F, 3500F))
            add(MTVideoRecorder.SkipTimeValue(3633.3F, 3933.3F))
            add(MTVideoRecorder.SkipTimeValue(4066.6F, 4433.3F))
            add(MTVideoRecorder.SkipTimeValue(4566.6F, 4900F))
            add(MTVideoRecorder.SkipTimeValue(5000F, 5400F))
            add(MTVideoRecorder.SkipTimeValue(5500F, 5900F))
            add(MTVideoRecorder.SkipTimeValue(6000F, 6266.6F))
            add(MTVideoRecorder.SkipTimeValue(6600F, 6966.6F))
            add(MTVideoRecorder.SkipTimeValue(7466.6F, 7766.6F))
            add(MTVideoRecorder.SkipTimeValue(7933.3F, 8266.6F))
            add(MTVideoRecorder.SkipTimeValue(8433.3F, 8833.3F))
            add(MTVideoRecorder.SkipTimeValue(9000F, 9366.6F))
            add(MTVideoRecorder.SkipTimeValue(9666.6F, 10056.6F))
            add(MTVideoRecorder.SkipTimeValue(10366.6F, 11433.3F))
            add(MTVideoRecorder.SkipTimeValue(12000F, 12200F))
            add(MTVideoRecorder.SkipTimeValue(12366.6F, 12600F))
            add(MTVideoRecorder.SkipTimeValue(12766.6F, 13033.3F))
            add(MTVideoRecorder.SkipTimeValue(13200F, 13633.3F))
            add(MTVideoRecorder.SkipTimeValue(13833.3F, 14533.3F))
            add(MTVideoRecorder.SkipTimeValue(15066.6F, 15866.6F))
            add(MTVideoRecorder.SkipTimeValue(16500F, 17200F))
            add(MTVideoRecorder.SkipTimeValue(17366.6F, 17966.6F))
            add(MTVideoRecorder.SkipTimeValue(18833.3F, 19766.6F))
            add(MTVideoRecorder.SkipTimeValue(20200F, 21033.3F))
            add(MTVideoRecorder.SkipTimeValue(21733.3F, 23033.3F))
        }

        /**
         * Any exception is printed and turned into null, so every caller below supplies its own
         * fallback.
         */
        private fun <T> parseJson(json: String, clazz: Class<T>): T? = try {
            fromJson(json, clazz)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }


        fun saveRestoreData(data: CameraRestoreEntity) {
            PrefsUtils.putString("CameraOptionUtil", "key_for_restore_data_camera", toJson(data))
        }

        /**
         * A missing key reads as "{}"; if parsing fails, a fresh CameraRestoreEntity is returned
         * instead.
         */
        fun getRestoreData() = parseJson(PrefsUtils.getString("CameraOptionUtil", "key_for_restore_data_camera", "{}")!!, CameraRestoreEntity::class.java)
                ?: CameraRestoreEntity()

        /**
         * The stored name must match a Facing constant, since valueOf throws for any other text.
         */
        fun getCameraFacing() = PrefsUtils.getString("CameraOptionUtil", "key_for_camera_facing", MTCamera.Facing.BACK.name)!!.let {
            MTCamera.Facing.valueOf(it)
        }

        fun getCameraFilter() = PrefsUtils.getInt("CameraOptionUtil", "key_for_camera_filter", 0)


        /**保存相机因子参数
         */
        fun saveCameraOptions(facing: MTCamera.Facing? = null, filter: Int = -1) {
            // Only the given values are written: saveCameraOptions(filter = 3) changes the filter
            // and leaves the saved facing untouched.
            PrefsUtils.getPreferences("CameraOptionUtil").edit().apply {
                facing?.let { putString("key_for_camera_facing", it.name) }
                if (filter != -1) {
                    putInt("key_for_camera_filter", filter)
                }
                apply()
            }.apply()
        }

        fun saveAsideEffect(entity: AsideEffectEntity?) {
            // A null entity stores "{}", which getAsideEffect later parses back instead of reading
            // a missing key.
            PrefsUtils.putString("CameraOptionUtil", "key_for_aside_effect_camera", entity?.let { toJson(it) } ?: "{}")
        }

        fun getAsideEffect(): AsideEffectEntity {
            return parseJson(PrefsUtils.getString("CameraOptionUtil", "key_for_aside_effect_camera", "{}")!!, AsideEffectEntity::class.java)
                    ?: AsideEffectEntity()
        }


        /**删除所有文件
         */
        fun clearRecordFiles() {
            val entity = getRestoreData()
            // The paths are captured before recordArray is replaced; in the other order there
            // would be nothing left to delete.
            val videos = entity.recordArray.map { it.filePath }
                    .filter { File(it).exists() }
            entity.recordArray = ArrayList()
            entity.sectionList = ArrayList()
            saveRestoreData(entity)
            CameraOptionHolder.saveAsideEffect(null)

            if (videos.isEmpty()) {
                return
            }
            // deleteFiles removes the whole record directory, not only these paths; the list only
            // decides whether deletion runs at all.
            deleteFiles(videos)
        }

        val validAsideEffect: AsideEffectEntity?
            /** 恢复数据与后期效果都有效时返回后期效果，否则返回 null
             * */
            get() {
                LogUtil.debug("ModuleVideoToolService", "checkRecordAndMusic")
                // An invalid restore state wins: no effect is returned, whatever the stored effect
                // holds.
                if (!CameraOptionHolder.getRestoreData().isValid()) {
                    return null
                }
                val entity = CameraOptionHolder.getAsideEffect()
                return if (entity.isValid()) entity else null
            }

        /**
         * Each read gives a new lambda; it re-reads the stored effect when run and opens
         * CameraActivity only if that effect is valid.
         */
        val deleteAction: (Activity) -> Unit
            get() = { activity ->
                val entity = CameraOptionHolder.getAsideEffect()
                if (entity.isValid()) {
                    CameraActivity.start(activity, entity, true)
                }
            }

        private fun deleteFiles(files: List<String>) {
            if (files.isEmpty()) {
                return
            }
            Single.create<Boolean> {
                val entireDir = File(CameraOptionHolder.getRecordDir())
                // Runs on the io scheduler; the result is only logged, and nobody is told whether
                // the directory went away.
                it.onSuccess(entireDir.deleteRecursively())
            }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { deleted, throwable ->
                        LogUtil.debug("CameraOptionUtil", "deleteFiles deleted=$deleted e=$throwable")
                    }
        }
    }
}
