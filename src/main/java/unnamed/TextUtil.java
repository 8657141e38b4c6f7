package unnamed;

/**
 * Compares ids; null and empty count as the same.
 */
final class TextUtil {
    static boolean equals(String a, String b) {
        // Null and empty match each other, e.g. equals(null, "") is true.
        return (a == null ? "" : a).equals(b == null ? "" : b);
    }
}
