package unnamed;

import android.content.Context;

/**
 * Loads a native library shipped with the app.
 */
public class LibraryLoader {
    public static void loadLibrary(Context context, String name) {
        // context is not used. The name is resolved by System.loadLibrary as lib<name>.so.
        System.loadLibrary(name);
    }
}
