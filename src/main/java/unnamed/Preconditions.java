/*
 * Null checks that throw NullPointerException, with or without a message. The single-value checks
 * return their argument so they can be used inline.
 */
package unnamed;

public final class Preconditions {

    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    /**
     * Checks each argument in order and throws at the first null. A call with no arguments passes.
     */
    public static void requireAllNonNull(Object ...obj) {
        for (Object object : obj) {
            if (object == null) {
                throw new NullPointerException();
            }
        }
    }

    public static <T> T requireNonNullWithMessage(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }

}
