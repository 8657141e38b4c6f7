package unnamed;

/**
 * Loads the engine's native libraries once.
 */
public class NativeLoader {
    private static boolean loaded;

    public static synchronized void load() {
        if (loaded) return;
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("mtmvcore");
        // Set only after both loads succeed, so if either throws, a later call tries both again.
        loaded = true;
    }
}
