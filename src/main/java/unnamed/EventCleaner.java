package unnamed;

/**
 * Cleaner run once per process start, when the config bundle sends the process id.
 */
public class EventCleaner implements Initializer {
    /**
     * listen to process id changes
     *
     * @param callback for receive feedback
     */
    @Override
    public void onProcessId(Callback2<String> callback) {
        // The callback is not read; only the number of trimmed events is logged.
        Logger2.debug("EventCleaner", "Clear event size:" + EventStore.trimOldEvents(SdkContext.getInstance().getContext()));
    }
}
