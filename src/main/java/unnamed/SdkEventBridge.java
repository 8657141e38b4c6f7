package unnamed;

/**
 * Tells the SDK's events that a process has started the SDK: asks for an upload of what is stored.
 */
final class SdkEventBridge implements Initializer {
    @Override
    public void onProcessId(Callback2<String> callback) {
        Logger2.debug("SdkEventBridge", "SDK started in process %s", callback.value);
        // Asks with trigger 101, the session start, each time a process starts the SDK.
        UploadHelper.start(SdkContext.getInstance());
    }
}
