// Stand-in for the GL renderer's frame callback types.
package unnamed;

import java.nio.ByteBuffer;

/** Stands in for the GL renderer's frame callback types. */
public interface FrameCallbacks {
    /** Runs detection on a preview frame and returns the pooled result message. */
    interface CameraSource {
        TaskMessage processFrame(DataCallback callback);
    }

    /** A preview frame given to detection: NV21 data and, for body detection, an RGBA buffer. */
    class DataCallback {
        public byte[] data;
        public int width;
        public int height;
        public ByteBuffer buffer;
        public int bufferWidth;
        public int bufferHeight;
        public int bufferStride;
        public boolean bufferDetectEnabled;
        public boolean reuseResult;
        public int orientation;
        public Profiler profiler;
    }

    interface FirstFrameCallback {
        void onFirstFrame();
    }

    interface InputFrameCallback {
        void onInputFrame(int framesSinceLastCall, PipelineContext headContext);
    }

    interface SegmentDetectCallback {
        void detectSegment(PreviewInfo previewInfo, ByteBuffer buffer, byte[] buf, int width, int height,
                int yColStride, int yRowStride, int yOffset, int uColStride, int uRowStride, int uOffset,
                int vRowStride, boolean reuseResult, int orientation);
    }
}
