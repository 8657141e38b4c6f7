/*
 * Checks that CameraController2 opens the back camera. ShadowCamera registers a back camera as id
 * 0 and a front camera as id 1. The controller must name 1 as standby before opening, and the
 * camera thread has to be started before openCameraInternal. Opening finishes asynchronously, so
 * the test polls isActive for up to two seconds before reading the facing of the opened profile.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import com.renvozo.library.camera.MTCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraController2Test {
    @Test
    public void opensTheBackCameraWithTheFrontOnStandby() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        CameraController2 controller = new CameraController2(RuntimeEnvironment.getApplication());
        assertEquals("1", controller.getStandbyCameraId());
        controller.startCameraThread();
        controller.openCameraInternal(controller.getActiveCameraId());
        for (int i = 0; i < 100 && !controller.isActive(); i++) Thread.sleep(20);
        assertTrue(controller.isActive());
        assertEquals(MTCamera.Facing.BACK, controller.openedProfile.c());
    }
}
