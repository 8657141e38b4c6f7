// Stand-in for the GL library's render data.
package unnamed;

import java.util.Map;

/** Stands in for the GL library's render data: a frame's render target and texture references. */
public class RenderData {
    /** A frame's render target; its index carries the frame's per-stage timings. */
    public static class RenderFrameInfo {
        public final FrameIndex index = new FrameIndex();

        public void reset() {
            index.tag = null;
        }
    }

    public static class FrameIndex {
        public Map<String, Long> tag;

        public Map<String, Long> getTag() {
            return tag;
        }
    }

    public static class TextureRef {
    }
}
