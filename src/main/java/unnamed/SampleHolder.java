package unnamed;

/** Stands in for the media tools' format holder: TrackExtractor puts a track's format here. */
public class SampleHolder {
    public SampleFormat format;
}
