package unnamed;

import com.renvozo.library.camera.MTCamera;

/**
 * Keeps the picture sizes that fit a 4096 texture.
 */
class PictureSizeFilter {
    static boolean isSupported(MTCamera.q size) {
        // The longer of b and c must be at most 4096. 4096 by 3072 passes, 4160 by 3120 does not.
        return Math.max(size.b, size.c) <= 4096;
    }
}
