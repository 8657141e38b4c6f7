package unnamed;

/** The media tools' format holder: TrackExtractor puts a track's format here. */
public class SampleHolder {
    /**
     * TrackExtractor.readSample fills this when it returns -4, and it is null before then.
     */
    public SampleFormat format;
}
