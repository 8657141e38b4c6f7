/*
 * Forwards each LogSink debug and error message, with its tag, to Android's system log at the
 * matching priority.
 */
package unnamed;

import android.util.Log;

/**
 * Log sink writing to android.util.Log.
 */
public class AndroidLogger implements LogSink {
    @Override
    public void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
