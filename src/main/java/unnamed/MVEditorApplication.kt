/*
 * Runs on app start: it initializes filter effects and, when the alpha-channel config flag is set,
 * turns on editor debugging at level 0.
 */
package unnamed

class MVEditorApplication: FrameworkApplication() {

    companion object {

        fun initMvEditor(application: FrameworkApplication) {
            FilterEffectInitializer.initFilterEffect(application)
            if (AppConfigure.isAlphaChannelEnabled) {
                MvEditorConfig.getInstance().setDebuggable(true)
                MvEditorConfig.getInstance().setLevel(0)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        initMvEditor(this)
    }
}
