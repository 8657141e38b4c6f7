// Stand-in for the mtmvcore hardware recorder that feeds rendered frames and engine audio to AVEncoder.
package unnamed;

import java.nio.ByteBuffer;

public class AVRecorder {
    private AVEncoder encoder;

    public interface AudioSource {
        int read(ByteBuffer buffer, int samplerPerChannel);
    }

    public void prepare() {
    }

    public AVEncoder getEncoder() {
        return encoder;
    }

    public void createEncoder(OutputConfig config) {
        encoder = new AVEncoder();
    }

    public void resetEncoder(OutputConfig config) {
    }

    public void setAudioSource(AudioSource source) {
    }

    public void encodeFrame(int texture, long timeUs) {
    }

    public void release() {
        encoder = null;
    }
}
