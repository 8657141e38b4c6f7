package unnamed;

import android.media.MediaExtractor;
import android.util.SparseArray;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The media tools' track extractor over android's MediaExtractor. Each selected
 * track reads through its own MediaExtractor, so tracks are read independently. readSample returns
 * -4 the first time a track is read with a holder (its format goes into the holder), then -3 for each
 * sample (written at the buffer's position, which it advances), -1 at the end of the track and -2 for
 * a track that is not selected. The cutter never asks for discontinuities only (always false).
 */
public class TrackExtractor {
    private final FileDataSource source;
    private final MediaExtractor probe = new MediaExtractor();
    private final SparseArray<MediaExtractor> selected;
    private final SparseArray<Boolean> formatRead;
    private boolean ready;

    public TrackExtractor(FileDataSource source, int maxTracks) {
        this.source = source;
        selected = new SparseArray<>(maxTracks);
        formatRead = new SparseArray<>(maxTracks);
        try {
            // A failed open leaves ready false, and the probe has no tracks to report.
            source.open(probe);
            ready = true;
        } catch (IOException e) {
            ready = false;
        }
    }

    public boolean isReady() {
        return ready;
    }

    public int getTrackCount() {
        return probe.getTrackCount();
    }

    public TrackFormat getTrackFormat(int track) {
        // A SampleFormat is built here only to read the probe track's MIME type.
        return new TrackFormat(new SampleFormat(probe.getTrackFormat(track)).mime);
    }

    /** Selects a track and seeks it to the key frame at or before positionUs. */
    public void selectTrack(int track, long positionUs) throws IOException {
        // Each selected track gets its own extractor, so seeking or reading one track does not
        // move another.
        MediaExtractor extractor = new MediaExtractor();
        source.open(extractor);
        extractor.selectTrack(track);
        extractor.seekTo(positionUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        selected.put(track, extractor);
    }

    public int readSample(int track, long positionUs, SampleHolder holder, SampleBuffer sample, boolean discontinuityOnly) {
        MediaExtractor extractor = selected.get(track);
        if (extractor == null) {
            return -2;
        }
        // The format is reported once per track, and only when a holder is passed. No sample is
        // read on that call.
        if (holder != null && formatRead.get(track) == null) {
            holder.format = new SampleFormat(extractor.getTrackFormat(track));
            formatRead.put(track, true);
            return -4;
        }
        ByteBuffer buffer = sample.buffer;
        int offset = buffer.position();
        int size = extractor.readSampleData(buffer, offset);
        // readSampleData returns a negative size once the track has no more samples.
        if (size < 0) {
            return -1;
        }
        // The position moves past the sample, so the next read goes after it. For example, offset
        // 100 and size 50 leave the position at 150.
        buffer.limit(buffer.capacity()).position(offset + size);
        sample.size = size;
        sample.timeUs = extractor.getSampleTime();
        sample.flags = extractor.getSampleFlags();
        // Advance only after time and flags are read, since those describe the sample just read.
        extractor.advance();
        return -3;
    }

    /** Frees the extractors; a second call does nothing. */
    public void release() {
        probe.release();
        for (int i = 0; i < selected.size(); i++) {
            selected.valueAt(i).release();
        }
        // Clearing keeps a second call from releasing the selected extractors again.
        selected.clear();
    }
}
