package unnamed;

/**
 * What {@link Analytics} asks of the started core.
 */
public interface Core {
    String getDeviceId();

    void setChannel(String channel);

    /**
     * One call records one event; Analytics reaches these only on a started core.
     */
    void recordEvent(Event event);
}
