package unnamed;

/** The media tools' track description: the track's MIME type. */
public class TrackFormat {
    public final String mimeType;

    /**
     * Package-private, so only code in this package builds it.
     */
    TrackFormat(String mimeType) {
        this.mimeType = mimeType;
    }
}
