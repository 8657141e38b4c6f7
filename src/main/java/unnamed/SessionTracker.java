/*
 * Holds a map of last event times keyed by string and the trigger channel handed over through
 * setChannel.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class SessionTracker implements SessionTracking, Subscriber<TriggerListener> {

    private final Map<String, Long> lastEventTimes = new HashMap<>();

    private Channel<TriggerListener> callback;

    @Override
    public void setChannel(Channel<TriggerListener> callback) {
        this.callback = callback;
    }
}
