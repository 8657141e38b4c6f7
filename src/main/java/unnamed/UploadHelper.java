package unnamed;

/**
 * Asks the event uploader (the first SDK event listener) for an upload on its next idle pass.
 */
final class UploadHelper {
    static void start(SdkContext context) {
        start(context, 101);
    }

    /** Asks for an upload with the trigger type (101 a session start, 102 a session end). */
    static void start(SdkContext context, final int type) {
        context.getConfigBundle().subscribeSdkEvents(new Subscriber<TriggerListener>() {
            @Override
            public void setChannel(Channel<TriggerListener> channel) {
                // Only the first listener, the event uploader, is triggered. With no listener
                // subscribed, the request is dropped.
                if (channel.size() > 0) channel.first().onTrigger(type);
            }
        });
    }
}
