package unnamed;

import com.renvozo.library.camera.MTCamera;

/**
 * A front camera has no flash, whatever it reports; a back camera keeps its modes.
 */
class FlashModeFilter {
    static boolean isSupportedByFront(MTCamera.FlashMode mode) {
        // OFF is the only mode a front camera keeps.
        return mode == MTCamera.FlashMode.OFF;
    }

    static boolean isSupportedByBack(MTCamera.FlashMode mode) {
        // Every mode the back camera reports is kept.
        return true;
    }
}
