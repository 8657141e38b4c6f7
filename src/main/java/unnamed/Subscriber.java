package unnamed;

/**
 * Receives the channel whose published parts it signals.
 */
public interface Subscriber<T> {
    /**
     * Implementations may keep the channel, as SwitchStorage does, or use it at once, as
     * UploadHelper does.
     */
    void setChannel(Channel<T> channel);
}
