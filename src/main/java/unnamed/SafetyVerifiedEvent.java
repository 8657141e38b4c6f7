package unnamed;

/**
 * The page reports a passed safety verification of this type.
 */
public class SafetyVerifiedEvent {
    /**
     * Kept as the page gave it, with no check; null passes through.
     */
    public final String type;

    public SafetyVerifiedEvent(String type) {
        this.type = type;
    }
}
