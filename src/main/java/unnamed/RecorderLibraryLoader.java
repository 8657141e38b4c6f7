package unnamed;

/**
 * Loads the media recorder's native library, after the engine's, once.
 */
public class RecorderLibraryLoader {
    private static boolean loaded;

    public static synchronized void load() {
        if (loaded) return;
        // The engine library loads first. loaded is set only after both loads succeed, so a
        // failure retries.
        NativeLoader.load();
        System.loadLibrary("mtmediarecorder");
        loaded = true;
    }
}
