/*
 * Opens a media file with MediaMetadataRetriever and returns its video width, height and duration
 * in seconds. It returns null when the file can't be read or its metadata isn't numeric. The
 * retriever is released on every path, and a failing release is ignored.
 */
package unnamed;

import android.content.Context;
import android.media.MediaMetadataRetriever;

/**
 * Reads a video file's size and duration (seconds).
 */
public final class MediaInfoReader {

    public static MediaInfo read(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // Duration arrives in milliseconds and is divided by 1000f, so 12500 becomes 12.5
            // seconds.
            return new MediaInfo(parse(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH),
                    parse(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT),
                    parse(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION) / 1000f);
        } catch (RuntimeException e) {
            PlayerLog2.warn("MediaInfoReader", "read failed: " + path);
            // Bad paths, unsupported sources and a NumberFormatException from parse all arrive
            // here as RuntimeExceptions.
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int parse(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        // A key the file lacks gives 0 instead of failing the whole read.
        return value == null ? 0 : Integer.parseInt(value);
    }

    public static class MediaInfo {
        private final int width;
        private final int height;
        private final float duration;

        MediaInfo(int width, int height, float duration) {
            this.width = width;
            this.height = height;
            this.duration = duration;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public float getDuration() {
            return duration;
        }
    }
}
