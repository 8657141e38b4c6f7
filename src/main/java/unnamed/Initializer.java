package unnamed;

/**
 * Told the process id once the SDK has initialised in a process.
 */
public interface Initializer {
    /**
     * The callback receives the process id once initialisation has finished.
     */
    void onProcessId(Callback2<String> callback);
}
