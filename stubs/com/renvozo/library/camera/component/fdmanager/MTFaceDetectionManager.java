// Stand-in for the camera library's native face detection component (MTFaceDetectionManager).
package com.renvozo.library.camera.component.fdmanager;

import java.util.ArrayList;
import java.util.List;

import unnamed.CameraFeature;

/**
 * Stands in for the camera library's face detection component (native detector): it keeps its
 * listeners; with no detector it never reports a face.
 */
public class MTFaceDetectionManager extends CameraFeature {
    private final List<OnFaceDetectListener> listeners = new ArrayList<>();

    public void addOnFaceDetectListener(OnFaceDetectListener listener) {
        listeners.add(listener);
    }

    public interface OnFaceDetectListener {
    }
}
