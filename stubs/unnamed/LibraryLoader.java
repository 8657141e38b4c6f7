// Stand-in for the outside library loader (unnamed.LibraryLoader, ReLinker-like): loads a
// library by name for a context. Under Robolectric System.loadLibrary in instrumented code is a no-op.
package unnamed;

import android.content.Context;

public class LibraryLoader {
    public static void loadLibrary(Context context, String name) {
        System.loadLibrary(name);
    }
}
