package com.renvozo.wide

import android.app.Activity
import android.os.Bundle
import com.renvozo.wide.framework.moduleprotocal.ModuleCommunityInterface
import com.renvozo.wide.framework.moduleprotocal.ModuleVideoToolInterface
import com.renvozo.wide.ui.main.SchemeActivity
import unnamed.FrameworkApplication
import unnamed.ModuleManager

/**
 * The app's Application: the framework's services, then each module's initialisation. It keeps
 * the name of the last activity to resume, which SchemeActivity brings back to the front.
 */
class AppApplication : FrameworkApplication() {

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                // SchemeActivity reads this in its own onResume, so it must not count as the last screen.
                if (activity !is SchemeActivity) lastActivityName = activity.javaClass.name
            }

            // Only onActivityResumed does anything; the others exist because the interface
            // requires them.
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        // Runs after super.onCreate, so the framework's services are ready before the modules
        // initialise. A null from ModuleManager.get would throw here.
        ModuleManager.getInstance().get(ModuleCommunityInterface::class.java).initApplication(this)
        ModuleManager.getInstance().get(ModuleVideoToolInterface::class.java).initApplication(this)
    }

    companion object {
        /**
         * Class name of the last resumed activity other than SchemeActivity; null until one
         * resumes in this process.
         */
        var lastActivityName: String? = null
    }
}
