package unnamed;

/** Config values are shipped plain here, so decrypting hands them back unchanged. */
public class CryptoUtils {
    /**
     * The flag is never read; any value, null included, comes back as passed.
     */
    public static String decrypt(String value, boolean ignored) {
        return value;
    }
}
