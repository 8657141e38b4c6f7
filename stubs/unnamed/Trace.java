// Stand-in for the camera library's trace switch.
package unnamed;

/** Stands in for the camera library's trace switch: whether every frame goes through processing. */
public final class Trace {
    private static volatile boolean fullProcess;

    private Trace() {
    }

    public static void setFullProcess(boolean enabled) {
        fullProcess = enabled;
    }
}
