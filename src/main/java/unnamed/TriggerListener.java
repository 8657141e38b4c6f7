package unnamed;

/**
 * SDK event: something to upload (0 a new event, 101 a session start, 102 a session end).
 */
public interface TriggerListener {
    /**
     * Called with one of the listed types; UploadHelper sends 101 and 102.
     */
    void onTrigger(int type);
}
