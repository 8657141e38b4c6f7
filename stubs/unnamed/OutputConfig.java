// Stand-in for the mtmvcore hardware encoder's output settings (path, size, bitrates, frame rate).
package unnamed;

public class OutputConfig {
    final String path;
    final int width, height, videoBitrate, audioBitrate, frameRate;

    OutputConfig(Builder b) {
        path = b.path;
        width = b.width;
        height = b.height;
        videoBitrate = b.videoBitrate;
        audioBitrate = b.audioBitrate;
        frameRate = b.frameRate;
    }

    public static class Builder {
        private final String path;
        private int width, height, videoBitrate, audioBitrate, frameRate;

        public Builder(String path) {
            this.path = path;
        }

        public Builder videoSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder videoBitrate(int bitrate) {
            videoBitrate = bitrate;
            return this;
        }

        public Builder audioBitrate(int bitrate) {
            audioBitrate = bitrate;
            return this;
        }

        public Builder frameRate(int fps) {
            frameRate = fps;
            return this;
        }

        public OutputConfig build() {
            return new OutputConfig(this);
        }
    }
}
