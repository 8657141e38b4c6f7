package unnamed;

import com.renvozo.library.camera.MTCamera;

/**
 * Keeps the preview sizes the recorder can encode: even sides, long side at most 1920.
 */
class PreviewSizeFilter {
    static boolean isSupported(MTCamera.q size) {
        // For example, b=1920 and c=1080 passes, but c=1081 or b=1922 fails.
        return size.b % 2 == 0 && size.c % 2 == 0 && Math.max(size.b, size.c) <= 1920;
    }
}
