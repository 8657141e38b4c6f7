/*
 * Supplies the camera choices for the builder in BaseCameraFragment: it always picks the back
 * camera, runs preview and picture sizes through a 16:9 ratio filter and a size-limit filter,
 * forces a full-screen aspect ratio and leaves flash to the superclass.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraSizePicker;

import java.util.List;

public class AccountCameraConfig extends MTCamera.c {
    @Override
    public MTCamera.Facing a(boolean hasBackFacing, boolean hasFrontFacing) {
        // Both facing flags are ignored, so the back camera is requested even when only a front
        // one is reported.
        return MTCamera.Facing.BACK;
    }

    @Override
    public MTCamera.n a(@NonNull MTCamera.d cameraInfo) {
        List<MTCamera.n> supportedSizes = cameraInfo.h();
        MTCameraSizePicker picker = new MTCameraSizePicker();
        // 1.7777778 is 16 divided by 9, the ratio of 1280x720.
        picker.addFilter(new MTCameraSizePicker.AspectRatioFilter(1.7777778f));
        picker.addFilter(new MTCameraSizePicker.SizeLimitFilter(720, 1280, 0));
        return picker.pick(supportedSizes, 100, new MTCamera.n(1280, 720));
    }

    @Override
    public MTCamera.o a(@NonNull MTCamera.o config) {
        config.aspectRatio = MTCamera.AspectRatio.FULL_SCREEN;
        return config;
    }

    @Override
    public MTCamera.p a(@NonNull MTCamera.d cameraInfo, @Nullable MTCamera.n previewSize) {
        List<MTCamera.p> pictureSizes = cameraInfo.g();
        MTCameraSizePicker picker = new MTCameraSizePicker();
        picker.addFilter(new MTCameraSizePicker.AspectRatioFilter(1.7777778f));
        // Same filters as the preview picker except the third size-limit argument, 1 instead of 0.
        picker.addFilter(new MTCameraSizePicker.SizeLimitFilter(720, 1280, 1));
        return picker.pick(pictureSizes, 100, new MTCamera.p(1280, 720));
    }

    @Override
    public MTCamera.FlashMode b(@NonNull MTCamera.d cameraInfo) {
        return super.b(cameraInfo);
    }
}
