package unnamed

/**
 * Starts the video tool's engine when the module's service is told the application started.
 */
object VideoToolInitializer {
    @JvmStatic
    fun init(app: FrameworkApplication) {
        // Hands the application to initMvEditor; nothing else is set up here.
        MVEditorApplication.initMvEditor(app)
    }
}
