package unnamed;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Tells which files hold video that frames can be taken from.
 */
public final class VideoFrameExtractor {
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "m4v", "3gp", "mov", "mkv", "webm", "ts", "avi");

    private VideoFrameExtractor() {
    }

    /**
     * An existing file with a video extension.
     */
    public static boolean isVideoFile(String path) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        // Takes the text after the last dot, lowercased with Locale.US so the match does not
        // depend on the device language. A path with no dot compares its whole text.
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        return VIDEO_EXTENSIONS.contains(extension);
    }
}
