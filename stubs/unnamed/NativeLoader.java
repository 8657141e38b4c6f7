// Stand-in for the MTMV engine's native loader (unnamed.NativeLoader): loads the engine's
// libraries once. Under Robolectric System.loadLibrary in instrumented code is a no-op.
package unnamed;

public class NativeLoader {
    private static boolean loaded;

    public static synchronized void load() {
        if (loaded) return;
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("mtmvcore");
        loaded = true;
    }
}
