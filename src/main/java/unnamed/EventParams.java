package unnamed;

/**
 * An event as recorded: type, source, id, duration and its key/value params.
 */
public class EventParams {
    final int type;
    final int source;
    final String eventId;
    final long duration;
    /**
     * The varargs array is kept as given, with no copy, and is empty when no params are passed.
     */
    final Param[] params;

    /**
     * Values are stored as passed; nothing is checked here.
     */
    public EventParams(int type, int source, String eventId, long duration, Param... params) {
        this.type = type;
        this.source = source;
        this.eventId = eventId;
        this.duration = duration;
        this.params = params;
    }

    public static class Param {
        final String key;
        final String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
