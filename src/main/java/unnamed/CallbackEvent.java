package unnamed;

/**
 * A callback event the web page asked the app to fire, by its key.
 */
public class CallbackEvent {
    /**
     * Final, so an event's key never changes after construction.
     */
    public final String event;

    public CallbackEvent(String event) {
        this.event = event;
    }
}
