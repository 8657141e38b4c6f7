package unnamed;

/**
 * The cloud-only switches.
 */
public interface SwitchProvider {
    /**
     * Only the cloud config sets these; there is no local override.
     */
    boolean isAppListEnabled();

    boolean isGpsEnabled();
}
