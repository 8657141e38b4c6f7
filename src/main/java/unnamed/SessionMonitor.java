package unnamed;

/**
 * Logs the app's foreground/background changes and the processes the SDK starts in; when the app
 * goes to the background (the session's end) it asks the event uploader to send what the session
 * stored (trigger 102).
 */
final class SessionMonitor implements Initializer, Startable {
    @Override
    public void onProcessId(Callback2<String> callback) {
        Logger2.debug("SessionMonitor", "process %s at %d", callback.value, callback.time);
    }

    @Override
    public void onStart() {
        Logger2.debug("SessionMonitor", "app to foreground");
    }

    @Override
    public void onStop() {
        Logger2.debug("SessionMonitor", "app to background");
        // Only going to the background asks for an upload, with 102 for the session end. Coming to
        // the foreground only logs.
        UploadHelper.start(SdkContext.getInstance(), 102);
    }
}
