package unnamed;

/**
 * Asks the event uploader (the first SDK event listener) for an upload on its next idle pass.
 */
final class UploadHelper {
    static void start(SdkContext context) {
        context.getConfigBundle().subscribeSdkEvents(new Subscriber<TriggerListener>() {
            @Override
            public void setChannel(Channel<TriggerListener> channel) {
                if (channel.size() > 0) channel.first().onTrigger(101);
            }
        });
    }
}
