/*
 * isEqual only forwards to isSame: two nulls match, but null and an empty string do not.
 */
package unnamed;

/**
 * Null-safe string comparison.
 */
final class StringUtil {
    static boolean isSame(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    static boolean isEqual(String a, String b) {
        return isSame(a, b);
    }
}
