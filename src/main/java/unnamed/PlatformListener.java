package unnamed;

/** Receives a platform's results; action is the request's action code. */
public abstract class PlatformListener {
    public abstract void onStatus(PlatformBase platform, int action, SnsResult result, Object... objects);

    /**
     * Optional; by default a cancelled request is ignored.
     */
    public void onCancel(PlatformBase platform, int action) {
    }
}
