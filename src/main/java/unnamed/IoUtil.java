/*
 * Closes streams without letting failures escape, and copies one stream into another in 8192-byte
 * chunks until the input reports end of stream.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
final class IoUtil {
    static void close(Closeable... closeables) {
        for (Closeable c : closeables) {
            // Nulls are skipped, so a stream that never opened can still be passed.
            if (c == null) continue;
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
