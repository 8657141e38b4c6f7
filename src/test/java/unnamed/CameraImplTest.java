/*
 * Registers one back-facing camera with ShadowCamera, grants the camera permission and shows the
 * videotool camera layout on an activity. It then constructs an MTCamera over that activity, the
 * SurfaceTexture class and the preview view id, and checks that a CameraFeature subclass logs the
 * opened profile and then a preview, in that order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.renvozo.library.camera.MTCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraImplTest {
    @Test
    public void openingTheCameraTellsItsFeatures() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // An earlier test's camera may still hold the one-camera-at-a-time condition.
        ((android.os.ConditionVariable) org.robolectric.util.ReflectionHelpers.getStaticField(CameraController2.class, "cameraClosed")).open();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.setContentView(R.layout.activity_camera_videotool);
        final List<String> events = new ArrayList<>();
        CameraFeature feature = new CameraFeature() {
            @Override
            public void onCameraOpened(@NonNull MTCamera camera, @NonNull MTCamera.d profile) {
                // Calling super keeps CameraFeature's own handling before the event is logged.
                super.onCameraOpened(camera, profile);
                events.add("opened " + profile.c());
            }

            @Override
            protected void onPreviewStarted(@NonNull MTCamera camera) {
                events.add("preview");
            }
        };
        MTCamera camera = new MTCamera.b(activity, SurfaceTexture.class, R.id.mtcl_preview_camera_videotool).a(feature).a();
        camera.a((android.os.Bundle) null);
        camera.a(new SurfaceTexture(false));
        // Up to 100 rounds of 20 ms, about 2 s, stopping as soon as both events are in; each round
        // runs what other threads have posted to the main looper.
        for (int i = 0; i < 100 && events.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Comparing the exact string also checks the order and that there are exactly two events.
        assertEquals("[opened BACK, preview]", events.toString());
        camera.f();
        camera.g();
    }
}
