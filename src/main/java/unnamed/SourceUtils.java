/*
 * Two stream helpers: guessMime maps a URL's file extension to a MIME type through MimeTypeMap,
 * and close closes a resource quietly.
 */
package unnamed;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.Closeable;
import java.io.IOException;

public class SourceUtils {

    public static String guessMime(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // A URL with no extension gives null, and MimeTypeMap also returns null for an unknown
        // extension.
        return TextUtils.isEmpty(extension) ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Logger7.verboseThrowable("Error closing resource", e);
            }
        }
    }
}
