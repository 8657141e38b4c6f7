package unnamed;

/**
 * Registers raw-typed lifecycle listeners.
 */
public interface ListenerRegistry {

    /**
     * Add a lifecycle listener.
     *
     * @param lifecycleListener listener that will receive lifecycle events
     */
    public void addListener(LifecycleListener lifecycleListener);
}
