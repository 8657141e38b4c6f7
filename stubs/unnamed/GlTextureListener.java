// Stand-in for the GL renderer's listener types.
package unnamed;

import android.graphics.SurfaceTexture;

/** Stands in for the GL renderer's listener types and the frame it hands to its texture modifier. */
public interface GlTextureListener {
    interface SurfaceTextureListener {
        void onSurfaceTextureAvailable(SurfaceTexture surface);

        void onSurfaceTextureDestroyed();
    }

    interface GlLifecycleListener {
        void onCreated();

        void onReleased();
    }

    interface TextureModifier {
        void processPreviewFrame(RenderFrameInfo pfi);
    }

    /** One rendered preview frame: its textures, detection message, NV21 data and orientation. */
    class RenderFrameInfo {
        public DoubleBuffer textureBuffer;
        public TaskMessage message;
        public byte[] data;
        public int width;
        public int height;
        public int rotation;
        public boolean flipHorizontal;
        public Profiler profiler;
    }
}
