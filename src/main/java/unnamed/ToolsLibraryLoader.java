package unnamed;

/**
 * Loads the media tools' native library, after the engine's, once.
 */
public class ToolsLibraryLoader {
    private static boolean loaded;

    public static synchronized void load() {
        if (loaded) return;
        NativeLoader.load();
        System.loadLibrary("mtmediatools");
        // Set only after both loads succeed, so a failed load is tried again on the next call.
        loaded = true;
    }
}
