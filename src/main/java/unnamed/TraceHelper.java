/*
 * Wraps TraceCompat section markers behind a static switch. Each beginTrace must be paired with an
 * endTrace on the same thread.
 */
package unnamed;

import android.support.v4.os.TraceCompat;

public class TraceHelper {

    private static boolean tracingEnabled = true;

    public static void beginTrace(String section) {
        if (tracingEnabled) {
            TraceCompat.beginSection(section);
        }
    }

    public static void endTrace() {
        if (tracingEnabled) {
            TraceCompat.endSection();
        }
    }
}
