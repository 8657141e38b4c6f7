/*
 * Holds a fixed set of typed keys for the SDK's private store; the type parameter only ties a key
 * to its value type at compile time, and all nine are String keys.
 */
package unnamed;

/**
 * Typed keys of the SDK's private store ({@link SharedStore}).
 */
public final class PrefKeys<T> {
    public static final PrefKeys<String> IMEI = new PrefKeys<>("imei");
    public static final PrefKeys<String> ICC_ID = new PrefKeys<>("icc_id");
    public static final PrefKeys<String> MAC = new PrefKeys<>("mac");
    public static final PrefKeys<String> ANDROID_ID = new PrefKeys<>("android_id");
    public static final PrefKeys<String> ADVERTISING_ID = new PrefKeys<>("advertising_id");
    public static final PrefKeys<String> GID_INFO = new PrefKeys<>("gid_info");
    public static final PrefKeys<String> SESSION_CONFIG = new PrefKeys<>("session_config");
    public static final PrefKeys<String> SWITCH_CONFIG = new PrefKeys<>("switch_config");
    public static final PrefKeys<String> SWITCH_STORE = new PrefKeys<>("switch_store");

    /**
     * The raw key string; it is package-private, so only code in this package can read it.
     */
    final String name;

    /**
     * The constructor is private, so no keys exist beyond the constants above.
     */
    private PrefKeys(String name) {
        this.name = name;
    }
}
