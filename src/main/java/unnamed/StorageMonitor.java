package unnamed;

/**
 * Keeps the event store within its cap: trims it when the SDK starts and when the app goes to the
 * background.
 */
final class StorageMonitor implements Initializer, Startable {
    @Override
    public void onProcessId(Callback2<String> callback) {
        // A process start trims the store the same way as going to the background.
        onStop();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
        // The trim is posted rather than run inline, so the caller does not wait for it.
        TaskScheduler.get().post(new Runnable() {
            @Override
            public void run() {
                EventStore.trimOldEvents(SdkContext.getInstance().getContext());
            }
        });
    }
}
