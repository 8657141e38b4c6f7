// Stand-in for the media tools' native loader (unnamed.ToolsLibraryLoader): loads the tools
// library once. Under Robolectric System.loadLibrary in instrumented code is a no-op.
package unnamed;

public class ToolsLibraryLoader {
    private static boolean loaded;

    public static synchronized void load() {
        if (loaded) return;
        NativeLoader.load();
        System.loadLibrary("mtmediatools");
        loaded = true;
    }
}
