/*
 * Fans the host's lifecycle calls and the camera controller's state changes out to each feature in
 * list order, always passing the shared camera. The constructor gives each feature the camera and
 * the full feature list. attach registers the dispatcher with a StateCamera so that state
 * callbacks arrive. Several controller callbacks are remapped to differently named feature
 * callbacks. Picture size, flash, focus, stopping, closing and release events are not forwarded.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.state.StateCamera;

import java.util.List;

/**
 * Hands the camera's events on to its features. The controller's state callbacks stand for: starting =
 * camera closed, started = preview started, closed = preview stopped.
 */
public class CameraFeatureDispatcher implements CameraController.StateListener {
    private final MTCamera camera;
    private final List<CameraFeature> features;

    /**
     * The list is kept by reference, so features added or removed later are seen by every
     * dispatch, and each feature can reach its peers through it.
     */
    public CameraFeatureDispatcher(MTCamera camera, List<CameraFeature> features) {
        this.camera = camera;
        this.features = features;
        for (CameraFeature feature : features) {
            feature.setCamera(camera);
            feature.setFeatures(features);
        }
    }

    public void attach(StateCamera stateCamera) {
        stateCamera.addStateListener(this);
    }

    /** The host is created: each feature gets the host's context, then its onCreate. */
    public void onCreate(CameraContainer host, Bundle savedInstanceState) {
        for (CameraFeature feature : features) {
            // The context is attached before onCreate so a feature can already use it inside
            // onCreate.
            feature.attachContext(host.getContext2());
            feature.onCreate(host, savedInstanceState);
        }
    }

    /** The host's camera layout is set up. */
    public void onViewCreated(CameraContainer host, MTCameraLayout layout, Bundle savedInstanceState) {
        for (CameraFeature feature : features) {
            // This is a second onCreate overload that takes the layout, so each feature gets
            // onCreate twice: once for the host, once for its camera layout.
            feature.onCreate(host, layout, savedInstanceState);
        }
    }

    public void onStart(CameraContainer host) {
        for (CameraFeature feature : features) {
            feature.onStart(host);
        }
    }

    public void onStop(CameraContainer host) {
        for (CameraFeature feature : features) {
            feature.onStop(host);
        }
    }

    public void onDestroy(CameraContainer host) {
        for (CameraFeature feature : features) {
            feature.onDestroy(host);
        }
    }

    @Override
    public void onCameraStarting(CameraController controller) {
        for (CameraFeature feature : features) {
            // Features receive the camera object held here, not the controller that fired the
            // event.
            feature.onCameraClosed(camera);
        }
    }

    @Override
    public void onCameraOpened(CameraController controller, @NonNull CameraProfile profile) {
        for (CameraFeature feature : features) {
            feature.onCameraOpened(camera, profile);
        }
    }

    @Override
    public void onCameraError(CameraController controller, @NonNull MTCamera.CameraError error) {
        for (CameraFeature feature : features) {
            feature.onCameraError(camera, error);
        }
    }

    @Override
    public void onCameraStarted(CameraController controller) {
        for (CameraFeature feature : features) {
            // Each feature gets both calls before the next feature is called, so a later feature
            // may still be unprepared when an earlier one begins its preview.
            feature.onCameraPrepared(camera);
            feature.onPreviewStarted(camera);
        }
    }

    @Override
    public void onCameraClosed(CameraController controller) {
        for (CameraFeature feature : features) {
            feature.onPreviewStopped(camera);
        }
    }

    @Override
    public void onPictureSizeChanged(@NonNull MTCamera.n size) {
    }

    @Override
    public void onPreviewSizeChanged(@NonNull MTCamera.p size) {
        // Only preview size changes reach features; picture size changes stop at the empty handler
        // above.
        for (CameraFeature feature : features) {
            feature.onPreviewSizeChanged(size);
        }
    }

    @Override
    public void onCameraStopping(CameraController controller) {
    }

    @Override
    public void onFlashModeChanged(@NonNull MTCamera.FlashMode flashMode) {
    }

    @Override
    public void onFocusModeChanged(@NonNull MTCamera.FocusMode focusMode) {
    }

    @Override
    public void onCameraClosing(CameraController controller) {
    }

    @Override
    public void onCameraReleased(CameraController controller) {
    }
}
