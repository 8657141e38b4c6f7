package unnamed;

/**
 * Told when the player starts rendering audio.
 */
public interface MVPlayerListener {
    /**
     * Takes no arguments. The call itself is the signal.
     */
    void onEvent();
}
