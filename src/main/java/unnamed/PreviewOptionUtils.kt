/*
 * Keeps preview settings in the "PreviewOptionUtils" preferences: a subtitle switch that defaults
 * to on, and a JSON snapshot of the last edit (font ratio, aside effect, record list).
 * saveRestoreState writes the snapshot, loadRestoreState reads and validates it, and
 * clearRestoreState resets it to "{}". restoreAction wraps loading and a call to
 * PreviewVideoActivity.startPreview in a lambda that runs later against an Activity.
 */
package unnamed

import android.app.Activity

import com.renvozo.wide.framework.model.AsideEffectEntity
import com.renvozo.wide.videotool.model.PreviewRestoreEntity
import com.renvozo.wide.videotool.model.RecordEntity
import com.renvozo.wide.videotool.ui.preview.PreviewVideoActivity

class PreviewOptionUtils {
    companion object {
        fun getSubtitleStatus(isCover: Boolean): Int {
            // A cover always yields 1. Otherwise the result is 2 when the subtitle switch is on
            // and 3 when it is off.
            return if (isCover) 1 else {
                if (isSubtitleEnabled()) 2
                else 3
            }
        }

        fun isSubtitleEnabled(): Boolean {
            return PrefsUtils.getBoolean(
                "PreviewOptionUtils",
                "key_for_subtitle_function_status",
                true
            )
        }

        fun setSubtitleEnabled(v: Boolean) {
            PrefsUtils.putBoolean("PreviewOptionUtils", "key_for_subtitle_function_status", v)
        }


        //<editor-fold desc="记录最后一次编辑的状态">
        fun saveRestoreState(
            fontRatio: Float,
            asideEffect: AsideEffectEntity?,
            recordArray: ArrayList<RecordEntity>?
        ) {
            val jsonData = PreviewRestoreEntity(fontRatio, asideEffect, recordArray)
            PrefsUtils.putString("PreviewOptionUtils", "key_for_preview_restore", toJson(jsonData))
        }

        fun loadRestoreState(): PreviewRestoreEntity? {
            val json = PrefsUtils.getString(
                "PreviewOptionUtils",
                "key_for_preview_restore",
                "{}"
            )
            // Any exception while parsing is printed and treated as no saved state.
            val previewRestoreEntity = try {
                fromJson(
                    json.orEmpty(),
                    PreviewRestoreEntity::class.java
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            //数据格式有效
            if (previewRestoreEntity == null) return null
            val recordArray = previewRestoreEntity.recordArray
            // A null list compares null != false, which is true, so a missing record list returns
            // null just like an empty one.
            if (recordArray?.isEmpty() != false) return null
            //列表所有都有效
            if (recordArray.filter { it.isValid() }.size != recordArray.size) return null
            val asideEffect = previewRestoreEntity.asideEffect
            if (asideEffect == null) return null
            if (asideEffect.isValid().not()) return null
            // A font ratio of exactly 0f is also rejected.
            if (previewRestoreEntity.fontRatio == 0f) return null
            return previewRestoreEntity
        }

        fun clearRestoreState() {
            PrefsUtils.putString(
                "PreviewOptionUtils",
                "key_for_preview_restore",
                "{}"
            )
        }
        //</editor-fold>

        fun restoreAction(): (Activity) -> Unit {
            // The state is loaded when the lambda runs, not when restoreAction is called, and the
            // lambda does nothing if no valid state is stored.
            return { activity ->
                val previewRestoreEntity = loadRestoreState()
                val recordList = previewRestoreEntity?.recordArray
                val aside = previewRestoreEntity?.asideEffect
                // A non-null entity from loadRestoreState already has records and an aside effect,
                // and these checks let the locals be passed on as non-null values.
                if(previewRestoreEntity!=null && aside != null && recordList != null){
                    PreviewVideoActivity.startPreview(
                        activity,
                        recordList,
                        aside,
                        null,
                        previewRestoreEntity.fontRatio,
                        true
                    )
                }
            }
        }
    }
}
