// Stand-in for the mtmvcore hardware (MediaCodec) encoder. This host has no hardware encoder, so the
// player reports software save mode and the encoder only reports its start; it writes nothing.
package unnamed;

public class AVEncoder {
    private Listener listener;

    public interface Listener {
        void onStarted();

        void onFrameWritten(long saveFrameTimeSolt);

        void onProgress(int progress);

        void onError(int errorCode);

        void onFatalError(int errorCode);
    }

    public static final class ErrorCode {
        public static final int ILLEGAL_OUTPUT_PATH = 1;
        public static final int RECORD_FAILED = 2;
        public static final int RECORD_INTERRUPTED = 3;
        public static final int WRITE_FAILED = 4;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setDebugMode(int mode) {
    }

    public void start() {
        if (listener != null) listener.onStarted();
    }

    public void stop() {
    }

    public void release() {
    }
}
