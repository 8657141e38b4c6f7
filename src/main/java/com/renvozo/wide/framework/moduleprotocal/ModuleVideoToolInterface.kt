/*
 * Contract keyed by Modular.MODULE_VIDEOTOOL through ServiceName for opening video-tool screens, a
 * restore check and initialising the module with a non-null application.
 */
package com.renvozo.wide.framework.moduleprotocal

import android.app.Activity
import android.content.Context

import com.renvozo.wide.framework.model.AsideEffectEntity

import unnamed.ServiceName
import unnamed.FrameworkApplication

@ServiceName(Modular.MODULE_VIDEOTOOL)
interface ModuleVideoToolInterface {

    fun gotoVideoTool(context: Context?)

    /**
     * overRestore receives a canceled flag, and the Boolean result may be null.
     */
    fun checkRestore(activity: Activity, overRestore: (canceled: Boolean) -> Unit): Boolean?

    fun gotoCameraActivity(activity: Activity, data: AsideEffectEntity, needReturnData: Boolean)

    fun initApplication(application: FrameworkApplication)
}
