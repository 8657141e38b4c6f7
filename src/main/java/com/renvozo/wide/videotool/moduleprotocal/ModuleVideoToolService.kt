/*
 * Connects the framework's video tool module interface to this module's own code. Each override
 * passes its arguments straight to an initializer, an activity launcher or a restore checker, and
 * the class keeps no state.
 */
package com.renvozo.wide.videotool.moduleprotocal

import android.app.Activity
import android.content.Context
import com.renvozo.wide.framework.model.AsideEffectEntity
import com.renvozo.wide.framework.moduleprotocal.ModuleVideoToolInterface
import com.renvozo.wide.videotool.ui.camera.CameraActivity
import com.renvozo.wide.videotool.ui.main.MainActivity
import unnamed.FrameworkApplication
import unnamed.RestoreChecker
import unnamed.VideoToolInitializer

class ModuleVideoToolService : ModuleVideoToolInterface {
    override fun initApplication(app: FrameworkApplication) {
        VideoToolInitializer.init(app)
    }

    override fun gotoVideoTool(context: Context?) {
        // A null context does nothing, so no screen opens.
        context?.let { MainActivity.start(it) }
    }

    /**
     * needReturnData is passed as the third argument of start, which is isRestoreRecord, so the
     * camera page reads it back as its from-restore-check flag.
     */
    override fun gotoCameraActivity(activity: Activity, asideEntity: AsideEffectEntity, needReturnData: Boolean) {
        CameraActivity.start(activity, asideEntity, needReturnData)
    }

    override fun checkRestore(
        activity: Activity,
        dismissAction: (Boolean) -> Unit
    ): Boolean? {
        // The checker's result is returned unchanged, and it can be null.
        return RestoreChecker.check(activity, dismissAction)
    }
}
