package unnamed;

import java.nio.ByteBuffer;

/**
 * The media tools' sample buffer: one encoded sample's bytes, size, time
 * (microseconds) and MediaCodec buffer flags. Mode 2 allocates a direct buffer.
 */
public class SampleBuffer {
    public ByteBuffer buffer;
    public int size;
    public int flags;
    public long timeUs;
    private final int mode;

    public SampleBuffer(int mode) {
        this.mode = mode;
    }

    public void allocate(int capacity) {
        // Replaces any earlier buffer. Mode 2 gives a direct buffer, and any other mode a heap
        // buffer.
        buffer = mode == 2 ? ByteBuffer.allocateDirect(capacity) : ByteBuffer.allocate(capacity);
    }
}
