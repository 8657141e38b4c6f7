package unnamed;

/**
 * Records events; signals its channel when one is stored.
 */
public interface EventTrack extends Subscriber<TriggerListener> {
    /**
     * Implementations store the event, then signal their subscribed TriggerListener.
     */
    void track(EventParams params);
}
