package unnamed;

/**
 * Tracks sessions; signals its channel.
 */
public interface SessionTracking extends Subscriber<TriggerListener> {
}
