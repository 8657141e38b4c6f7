package unnamed;

/**
 * Session and upload settings from the cloud config.
 */
public interface UploadConfig {
    /**
     * Callers pass their own fallback value with each request.
     */
    int getSessionTime(int defaultTime);

    int getUpTime(int defaultTime);

    int getUpNumber(int defaultNum);

    boolean isDebugEvent(String eventId);

    String[] getAppList();
}
