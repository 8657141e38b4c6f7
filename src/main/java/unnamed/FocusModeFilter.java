package unnamed;

import com.renvozo.library.camera.MTCamera;

/**
 * A front camera cannot drive its lens, so it keeps no auto or macro focus; a back camera keeps its
 * modes.
 */
class FocusModeFilter {
    static boolean isSupportedByFront(MTCamera.FocusMode mode) {
        // Every other mode reported, such as fixed or infinity, is kept.
        return mode != MTCamera.FocusMode.AUTO && mode != MTCamera.FocusMode.MACRO;
    }

    static boolean isSupportedByBack(MTCamera.FocusMode mode) {
        // Every mode the back camera reports is kept.
        return true;
    }
}
