/*
 * Holds one camera's capabilities and its current chosen settings, and exposes them through the
 * MTCamera.d getters. The constructor takes the id, orientation and facing from Camera.CameraInfo.
 * updateParameters reads the capability lists and flags from the first Camera.Parameters it
 * receives; later calls only replace the stored parameters object. Setters record the chosen size,
 * mode, rotation, zoom and fps values, and reset clears only the chosen sizes, aspect ratio, modes
 * and JPEG rotation. The preview and picture size lists are filtered and then sorted in ascending
 * order with SizeComparator.
 */
package unnamed;

import android.hardware.Camera;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;

import com.renvozo.library.camera.MTCamera;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 相机信息及当前配置
 */
public class CameraProfile implements MTCamera.d {


    /**
     * The decimal text of the integer id given to the constructor, so camera 1 becomes "1"; a()
     * returns it, and BaseCamera.findProfile matches against it.
     */
    private String cameraId;
    private MTCamera.AspectRatio aspectRatio;

    private MTCamera.FlashMode flashMode;
    private MTCamera.FocusMode focusMode;

    private int orientation;
    private int displayRotation;
    private int activityOrientation;
    private int jpegRotation;
    private int sensorOrientation;

    private MTCamera.Facing facing;

    /**
     * Capability values like this one are filled by updateParameters and stay 0 or false until the
     * first parameters arrive.
     */
    private int maxFocusAreas;
    private boolean focusSupported;
    private boolean flashSupported;
    private boolean videoStabilizationSupported;

    private boolean meteringSupported;
    private MTCamera.p previewSize;
    private MTCamera.n pictureSize;

    private List<MTCamera.p> previewSizes = new ArrayList<>();
    private List<MTCamera.n> pictureSizes =
            new ArrayList<>();

    private List<MTCamera.FocusMode> focusModes = new ArrayList<>();
    private List<MTCamera.FlashMode> flashModes = new ArrayList<>();

    private int maxMeteringAreas;
    private boolean exposureSupported;
    private int maxExposureCompensation;
    private int minExposureCompensation;
    private int exposureCompensation;

    private boolean zoomSupported;
    private int maxZoom;
    /**
     * Starts at 1 and changes only through setZoomLevel; reset leaves it as it is.
     */
    private int zoomLevel = 1;

    private List<int[]> fpsRanges = new ArrayList<>();
    private int[] fpsRange;

    /**
     * Stays null until the first updateParameters call, and that null is what limits the
     * capability reads to a single pass.
     */
    private Camera.Parameters parameters;

    public CameraProfile(int cameraId, Camera.CameraInfo cameraInfo) {
        this.cameraId = String.valueOf(cameraId);
        readOrientation(cameraInfo);
        readFacing(cameraInfo);
    }

    private void updateMeteringSupport() {
        meteringSupported = maxMeteringAreas > 0;
    }

    private void updateExposureSupport() {
        // True when either bound is nonzero, so a range of -3 to 3 counts as supported and 0 to 0
        // does not.
        exposureSupported = maxExposureCompensation != 0
                || minExposureCompensation != 0;
    }

    private void readOrientation(Camera.CameraInfo cameraInfo) {
        orientation = cameraInfo.orientation;
    }

    private void readFacing(Camera.CameraInfo cameraInfo) {
        // Any facing value other than front or back maps to EXTERNAL.
        facing = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? MTCamera.Facing.FRONT
                : (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK ? MTCamera.Facing.BACK : MTCamera.Facing.EXTERNAL);
    }

    private void readVideoStabilization(Camera.Parameters parameters) {
        videoStabilizationSupported = parameters.isVideoStabilizationSupported();
    }

    private void readFocusMode(Camera.Parameters parameters) {
        String focusMode = parameters.getFocusMode();
        // An empty or null mode string leaves the focus mode that is already stored unchanged.
        if (!TextUtils.isEmpty(focusMode)) {
            this.focusMode = MTCamera.FocusMode.get(focusMode);
        }
    }

    private void readPreviewSizes(Camera.Parameters parameters) {
        // Filled only while empty, so any repeated call keeps the first list; the sort puts the
        // smallest product of b and c first.
        if (previewSizes.isEmpty()) {
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            for (Camera.Size size : sizes) {
                MTCamera.p pSize = new MTCamera.p(size.width, size.height);
                if (PreviewSizeFilter.isSupported(pSize)) {
                    previewSizes.add(pSize);
                }
            }
            Collections.sort(previewSizes, new SizeComparator());
        }
    }

    private void readPictureSizes(Camera.Parameters parameters) {
        if (pictureSizes.isEmpty()) {
            List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
            for (Camera.Size size : sizes) {
                MTCamera.n pictureSize = new MTCamera.n(size.width, size.height);
                if (PictureSizeFilter.isSupported(pictureSize)) {
                    pictureSizes.add(pictureSize);
                }
            }
            Collections.sort(pictureSizes, new SizeComparator());
        }
    }

    private void readMaxFocusAreas(Camera.Parameters parameters) {
        maxFocusAreas = parameters.getMaxNumFocusAreas();
    }

    private void updateFocusSupported() {
        // Needs both a positive focus-area count and AUTO in the filtered mode list, so it only
        // gives the right answer after readMaxFocusAreas and readFocusModes have run.
        focusSupported = maxFocusAreas > 0 && focusModes.contains(MTCamera.FocusMode.AUTO);
    }

    private void readFocusModes(Camera.Parameters parameters) {
        if (focusModes.isEmpty()) {
            List<String> fModes = parameters.getSupportedFocusModes();
            MTCamera.FocusMode focusMode;
            if (fModes != null) {
                for (String fModeStr : fModes) {
                    focusMode = MTCamera.FocusMode.get(fModeStr);
                    // Mode strings that FocusMode.get cannot map are dropped. A front camera keeps
                    // only the modes FocusModeFilter allows for front, and a back camera only
                    // those allowed for back; an EXTERNAL camera keeps every recognized mode. This
                    // relies on facing, which the constructor sets first.
                    if (focusMode != null && (c() != MTCamera.Facing.FRONT || FocusModeFilter.isSupportedByFront(focusMode))
                            && (c() != MTCamera.Facing.BACK || FocusModeFilter.isSupportedByBack(focusMode))) {
                        focusModes.add(focusMode);
                    }
                }
            }
        }
    }

    private void readFlashModes(Camera.Parameters parameters) {
        if (flashModes.isEmpty()) {
            List<String> fModes = parameters.getSupportedFlashModes();
            MTCamera.FlashMode flashMode;
            if (fModes != null) {
                for (String fModeStr : fModes) {
                    flashMode = MTCamera.FlashMode.get(fModeStr);
                    // Applies the same front and back filtering as the focus modes, using
                    // FlashModeFilter.
                    if (flashMode != null && (c() != MTCamera.Facing.FRONT || FlashModeFilter.isSupportedByFront(flashMode))
                            && (c() != MTCamera.Facing.BACK || FlashModeFilter.isSupportedByBack(flashMode))) {
                        flashModes.add(flashMode);
                    }
                }
            }
        }
    }

    private void updateFlashSupported() {
        // True only if at least one flash mode survived filtering, so a front camera whose modes
        // are all filtered out reports no flash.
        flashSupported = !flashModes.isEmpty();
    }

    private void readMaxMeteringAreas(Camera.Parameters parameters) {
        maxMeteringAreas = parameters.getMaxNumMeteringAreas();
    }

    private void readExposureRange(Camera.Parameters parameters) {
        maxExposureCompensation = parameters.getMaxExposureCompensation();
        minExposureCompensation = parameters.getMinExposureCompensation();
        exposureCompensation = parameters.getExposureCompensation();
    }

    private void readZoom(Camera.Parameters parameters) {
        zoomSupported = parameters.isZoomSupported();
        // maxZoom stays 0 when zoom is unsupported.
        if (zoomSupported) {
            maxZoom = parameters.getMaxZoom();
        }
    }

    private void readFpsRanges(Camera.Parameters parameters) {
        if (fpsRanges.isEmpty()) {
            List<int[]> rangeList = parameters.getSupportedPreviewFpsRange();
            for (int[] range : rangeList) {
                fpsRanges.add(range);
            }
        }
    }

    @Override
    public String a() {
        return cameraId;
    }

    public void setActivityOrientation(int orientation) {
        this.activityOrientation = orientation;
    }

    public void setDisplayRotation(int rotation) {
        this.displayRotation = rotation;
    }

    void updateParameters(Camera.Parameters parameters) {
        // capabilities are read only once, on the first parameters received
        if (this.parameters == null) {
            readPreviewSizes(parameters);
            readPictureSizes(parameters);
            readFocusModes(parameters);
            readFpsRanges(parameters);

            readMaxFocusAreas(parameters);
            readMaxMeteringAreas(parameters);
            // Placed after both the area-count reads and the mode list so that the derived flags
            // see the values just read; flash and exposure support follow the same
            // read-then-derive order.
            updateFocusSupported();
            updateMeteringSupport();

            readFlashModes(parameters);
            updateFlashSupported();

            readExposureRange(parameters);
            updateExposureSupport();

            readZoom(parameters);

            readFocusMode(parameters);
            readVideoStabilization(parameters);
        }

        // Always replaced, so getCameraParameters returns the latest object even though the
        // capabilities came from the first one.
        this.parameters = parameters;
    }

    public void setAspectRatio(@NonNull MTCamera.AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setFlashMode(@NonNull MTCamera.FlashMode flashMode) {
        this.flashMode = flashMode;
    }

    public void setFocusMode(@NonNull MTCamera.FocusMode focusMode) {
        this.focusMode = focusMode;
    }

    public void setPictureSize(@NonNull MTCamera.n pictureSize) {
        this.pictureSize = pictureSize;
    }

    public void setPreviewSize(@NonNull MTCamera.p previewSize) {
        this.previewSize = previewSize;
    }

    public void setFpsRange(int[] range) {
        this.fpsRange = range;
    }

    public void setExposureCompensation(int exposureCompensation) {
        this.exposureCompensation = exposureCompensation;
    }

    public void setJpegRotation(int rotation) {
        this.jpegRotation = rotation;
    }

    public void setSensorOrientation(int sensorOrientation) {
        this.sensorOrientation = sensorOrientation;
    }

    public void setZoomLevel(int level) {
        this.zoomLevel = level;
    }

    @Override
    public int b() {
        return orientation;
    }

    @Override
    public MTCamera.Facing c() {
        return facing;
    }

    @Override
    public boolean d() {
        return flashSupported;
    }

    @Override
    public boolean e() {
        return zoomSupported;
    }

    @Override
    public int f() {
        return maxZoom;
    }

    @Override
    public List<MTCamera.p> g() {
        return previewSizes;
    }

    @Override
    public List<MTCamera.n> h() {
        return pictureSizes;
    }

    @Nullable
    @Override
    public MTCamera.FlashMode i() {
        return flashMode;
    }

    @Override
    public MTCamera.FocusMode j() {
        return focusMode;
    }

    @Override
    public MTCamera.p k() {
        return previewSize;
    }

    @Override
    public MTCamera.n l() {
        return pictureSize;
    }

    @Override
    public int m() {
        return jpegRotation;
    }

    @Override
    public int n() {
        return zoomLevel;
    }

    @Override
    public int o() {
        return sensorOrientation;
    }

    @Override
    public MTCamera.AspectRatio p() {
        return aspectRatio;
    }

    @Override
    public int q() {
        return displayRotation;
    }

    @Override
    public boolean r() {
        return videoStabilizationSupported;
    }

    /**
     * Clears only the current choices; the capabilities, zoomLevel, fpsRange, exposure
     * compensation, display rotation and sensor orientation are kept.
     */
    public void reset() {
        previewSize = null;
        pictureSize = null;
        aspectRatio = null;
        flashMode = null;
        focusMode = null;
        jpegRotation = 0;
    }

    public boolean isFocusSupported() {
        return focusSupported;
    }

    public boolean isMeteringSupported() {
        return meteringSupported;
    }

    /**
     * Returns the internal list itself, so any change a caller makes to it alters this profile.
     */
    public List<MTCamera.FlashMode> getSupportedFlashModes() {
        return flashModes;
    }

    public List<MTCamera.FocusMode> getSupportedFocusModes() {
        return focusModes;
    }


    @Nullable
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public Camera.Parameters getCameraParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("\n{");
        builder.append("\n   Camera ID: ")
                .append(cameraId);
        builder.append("\n   Orientation: ")
                .append(orientation);
        builder.append("\n   Facing: ")
                .append(facing);
        builder.append("\n   Is focus supported: ")
                .append(focusSupported);
        builder.append("\n   Is flash supported: ")
                .append(flashSupported);
        builder.append("\n   Supported flash modes: ")
                .append(flashModes);
        builder.append("\n   Current flash mode: ")
                .append(flashMode);
        builder.append("\n   Supported focus modes: ")
                .append(focusModes);
        builder.append("\n   Current focus mode: ")
                .append(focusMode);
        builder.append("\n   Supported picture sizes: ")
                .append(pictureSizes);
        builder.append("\n   Current picture size: ")
                .append(pictureSize);
        builder.append("\n   Supported preview sizes: ")
                .append(previewSizes);
        builder.append("\n   Current preview size: ")
                .append(previewSize);
        builder.append("\n}");
        return builder.toString();
    }


    /**
     * A raw Comparator that casts both arguments to MTCamera.q, so the elements of both size lists
     * are cast to that type when they are sorted.
     */
    static class SizeComparator implements Serializable, Comparator {

        private SizeComparator() {
        }

        public int compareArea(MTCamera.q lhsSize, MTCamera.q rhsSize) {
            // Negative when the left product of b and c is smaller; for b=640, c=480 against
            // b=1280, c=720 it gives 307200 - 921600 = -614400, so the left element sorts first.
            return lhsSize.b * lhsSize.c - rhsSize.b * rhsSize.c;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareArea((MTCamera.q) lhs, (MTCamera.q) rhs);
        }
    }
}
