package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MTCameraPreviewManagerTest {
    @Test
    public void theRendererSurfaceStartsThePreview() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MTCameraLayout layout = new MTCameraLayout(activity, Robolectric.buildAttributeSet().build());
        layout.setId(1);
        activity.setContentView(layout);
        final List<String> events = new ArrayList<>();
        MTCameraPreviewManager previewManager = new MTCameraPreviewManager.Builder().build();
        CameraFeature feature = new CameraFeature() {
            @Override
            protected void onPreviewStarted(@NonNull MTCamera camera) {
                events.add("preview");
            }
        };
        MTCamera camera = new MTCamera.b(activity, SurfaceTexture.class, 1).a(previewManager).a(feature).a();
        camera.a((android.os.Bundle) null);
        // No surface is handed over here: the preview manager's renderer makes it on start.
        camera.c();
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[preview]", events.toString());
        // At scale 1 the renderer's surface takes the camera's preview size.
        assertEquals(((CameraImpl) camera).getCameraInfo().k(), previewManager.getSurfaceSize());
    }
}
