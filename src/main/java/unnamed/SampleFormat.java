package unnamed;

import android.media.MediaFormat;

/** The media tools' sample format: a track's android MediaFormat and its MIME type. */
public class SampleFormat {
    public final String mime;
    private final MediaFormat format;

    SampleFormat(MediaFormat format) {
        this.format = format;
        // Read once here, so later changes to the format do not update mime.
        mime = format.getString(MediaFormat.KEY_MIME);
    }

    public MediaFormat getMediaFormat() {
        return format;
    }
}
