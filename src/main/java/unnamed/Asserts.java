package unnamed;

/**
 * Argument and state checks that fail fast with an IllegalStateException.
 */
public class Asserts {
    public static void check(boolean condition) {
        checkWithMessage(condition, "assertion failed");
    }

    /**
     * Throws only when condition is false, with message as the exception text.
     */
    public static void checkWithMessage(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
