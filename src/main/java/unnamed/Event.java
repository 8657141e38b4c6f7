/*
 * Event record that passes the fixed values 1 and 0 to EventParams together with the id, time and
 * params.
 */
package unnamed;

/**
 * pojo of statistics event
 */
public final class Event extends EventParams {
    public Event(String eventId,
                 long eventAt,
                 Param... params) {
        super(1, 0, eventId, eventAt, params);
    }
}
