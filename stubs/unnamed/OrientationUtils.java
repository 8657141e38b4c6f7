// Stand-in for the GL library's orientation helper.
package unnamed;

/** Stands in for the GL library's orientation helper. */
public final class OrientationUtils {
    private OrientationUtils() {
    }

    /** The hint marks a sensor mounted upside down: its frames turn by a further 180 degrees. */
    public static boolean isReversed(boolean hint) {
        return hint;
    }
}
