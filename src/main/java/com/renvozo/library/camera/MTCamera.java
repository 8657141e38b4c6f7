package com.renvozo.library.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.XmlRes;
import android.view.View;

import com.renvozo.library.camera.state.StateCamera;
import com.renvozo.library.camera.util.MTGestureDetector;

import unnamed.CameraContainer;
import unnamed.CameraController2;
import unnamed.CameraFeature;
import unnamed.CameraFeatureDispatcher;
import unnamed.CameraImpl;

import java.util.ArrayList;

import java.util.List;

/**
 * The camera with its value types: facing, modes, ratios, errors, areas, sizes, the opened camera's
 * info and a taken picture. The one-letter names are those the camera code calls them by.
 */
public abstract class MTCamera {

    public enum Facing {
        FRONT, BACK, EXTERNAL
    }

    /** Flash modes under their android.hardware.Camera parameter values. */
    public enum FlashMode {
        OFF("off"), AUTO("auto"), ON("on"), RED_EYE("red-eye"), TORCH("torch");

        private final String value;

        FlashMode(String value) {
            this.value = value;
        }

        /** The mode for a parameter value; null for an unknown one. */
        public static FlashMode get(String value) {
            // Case-sensitive exact match; a null value gives null, as equals(null) is false.
            for (FlashMode mode : values()) {
                if (mode.value.equals(value)) {
                    return mode;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            // The parameter value, not the constant's name, e.g. "red-eye" for RED_EYE.
            return value;
        }
    }

    /** Focus modes under their android.hardware.Camera parameter values. */
    public enum FocusMode {
        AUTO("auto"), CONTINUOUS_PICTURE("continuous-picture"), CONTINUOUS_VIDEO("continuous-video"),
        EDOF("edof"), FIXED("fixed"), INFINITY("infinity"), MACRO("macro");

        private final String value;

        FocusMode(String value) {
            this.value = value;
        }

        /** The mode for a parameter value; null for an unknown one. */
        public static FocusMode get(String value) {
            // Same lookup as FlashMode.get: exact match, null for an unknown or null value.
            for (FocusMode mode : values()) {
                if (mode.value.equals(value)) {
                    return mode;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /** Preview ratios, height over width in portrait; the full screen takes the layout's sides. */
    public enum AspectRatio {
        /**
         * RATIO_18_9 is stored as 2f, equal to 18/9; FULL_SCREEN's 0 is never returned, as value()
         * works it out from the sides.
         */
        FULL_SCREEN(0), RATIO_4_3(4f / 3), RATIO_16_9(16f / 9), RATIO_18_9(2f), RATIO_1_1(1f), RATIO_9_16(9f / 16);

        private final float value;
        /**
         * Enum fields belong to the one shared constant, so sides set for FULL_SCREEN are seen by
         * every user of it.
         */
        private int shortSide;
        private int longSide;
        /** For the full screen: the nearest of the fixed ratios. */
        private AspectRatio fullScreenNearestAspectRatio;

        AspectRatio(float value) {
            this.value = value;
        }

        public void setShortSide(int shortSide) {
            this.shortSide = shortSide;
        }

        public void setLongSide(int longSide) {
            this.longSide = longSide;
        }

        public AspectRatio getFullScreenNearestAspectRatio() {
            return fullScreenNearestAspectRatio;
        }

        public void setFullScreenNearestAspectRatio(AspectRatio ratio) {
            fullScreenNearestAspectRatio = ratio;
        }

        public float value() {
            if (this == FULL_SCREEN) {
                // Long over short side: 2160 by 1080 gives 2.0. With shortSide still 0 the float
                // division gives Infinity, or NaN when both are 0.
                return (float) longSide / shortSide;
            }
            return value;
        }
    }

    public enum CameraError {
        OPEN_CAMERA_ERROR, OPEN_CAMERA_TIMEOUT, CAMERA_PERMISSION_DENIED, FAILED_TO_GET_CAMERA_INFO,
        INIT_CAMERA_PARAMETERS_ERROR, SET_SURFACE_ERROR, START_PREVIEW_ERROR, STOP_PREVIEW_ERROR,
        CLOSE_CAMERA_ERROR, TRIGGER_AUTO_FOCUS_ERROR
    }

    /** A focus or metering area: its weight w and its rectangle r in camera coordinates. */
    public static class Area {
        public final int w;
        public final Rect r;

        public Area(int weight, Rect rect) {
            w = weight;
            // The rect is stored as given, so later changes to it show in the area.
            r = rect;
        }
    }

    /**
     * Where the preview shows in the camera layout: its ratio, margins, alignment of the display
     * area (0 centre, 1 top, 2 bottom) and of the texture in it, and their vertical offsets.
     */
    public static class o implements Cloneable {
        /**
         * FULL_SCREEN unless the config's preview hook returns something else.
         */
        public AspectRatio aspectRatio = AspectRatio.FULL_SCREEN;
        public int marginLeft;
        public int marginTop;
        public int marginRight;
        public int marginBottom;
        public int displayAlign;
        public int displayOffsetY;
        public int textureAlign;
        public int textureOffsetY;

        /** A copy. */
        public o a() {
            try {
                // Shallow, which is enough: every field is an int or an enum constant.
                return (o) clone();
            } catch (CloneNotSupportedException e) {
                // Cannot happen, as o implements Cloneable.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The camera's settings, asked when it opens: facing, sizes, modes, preview params, fps range,
     * exposure and stabilization. Null leaves the choice to the camera.
     */
    public static class c {
        public Facing a(boolean hasFront, boolean hasBack) {
            return null;
        }

        public n a(@NonNull d cameraInfo) {
            return null;
        }

        public p a(@NonNull d cameraInfo, @Nullable n pictureSize) {
            return null;
        }

        /**
         * Returns what it was given, so by default the layout stays as set.
         */
        public o a(@NonNull o previewParams) {
            return previewParams;
        }

        /**
         * Unlike the other choices, flash and focus have defaults rather than null: off and
         * continuous picture.
         */
        public FlashMode b(@NonNull d cameraInfo) {
            return FlashMode.OFF;
        }

        public FocusMode c(@NonNull d cameraInfo) {
            return FocusMode.CONTINUOUS_PICTURE;
        }

        /** The preview fps range. */
        public int[] a() {
            return null;
        }

        /** The exposure compensation. */
        public int b() {
            return 0;
        }

        /** Video stabilization on. */
        public boolean c() {
            return false;
        }
    }

    /**
     * Builds the camera for an activity or fragment host: the layout id, the config a and the
     * features that get its events.
     */
    public static class b {
        /**
         * a is the config, b the camera layout id, c an XML resource id.
         */
        public c a = new c();
        public int b;
        @XmlRes
        public int c;
        public CameraContainer d;
        public boolean f;
        public boolean g;
        public MTGestureDetector r;
        public boolean s;
        /**
         * t starts true, so the cover stays during a switch unless c(false) is called.
         */
        public boolean t = true;
        public boolean u;
        /**
         * Each callback starts as a do-nothing base instance, so the camera has one to call until
         * a setter replaces it.
         */
        public g cameraCallback = new g();
        public f securityCallback = new f();
        public i gestureCallback = new i();
        public l pictureCallback = new l();
        public j frameCallback = new j();
        private final List<CameraFeature> features = new ArrayList<>();

        /**
         * The host is wrapped in a CameraContainer; the surface class is only checked against
         * SurfaceHolder.
         */
        public b(Object host, Class<?> surfaceClass, int cameraLayoutId) {
            d = new CameraContainer(host);
            b = cameraLayoutId;
            // Only a SurfaceHolder surface class gets the SurfaceView feature; any other class
            // adds no preview surface here.
            if (surfaceClass == SurfaceHolder.class) {
                features.add(new SurfaceViewFeature());
            }
        }

        /**
         * These overloads differ by type, so a bare null argument is ambiguous and does not
         * compile; cast it to the type meant.
         */
        public b a(c config) {
            a = config;
            return this;
        }

        public b a(CameraFeature feature) {
            // Kept in the order added, after the SurfaceView feature when there is one.
            features.add(feature);
            return this;
        }

        public b a(g callback) {
            cameraCallback = callback;
            return this;
        }

        public b a(f callback) {
            securityCallback = callback;
            return this;
        }

        public b a(i callback) {
            gestureCallback = callback;
            return this;
        }

        public b a(l callback) {
            pictureCallback = callback;
            return this;
        }

        public b a(j callback) {
            frameCallback = callback;
            return this;
        }

        /** Preview frame rate statistics. */
        public b a(boolean enabled) {
            f = enabled;
            return this;
        }

        /** The screen is lit up for a front-camera picture. */
        public b b(boolean enabled) {
            s = enabled;
            return this;
        }

        /** The preview cover stays up while the camera switches. */
        public b c(boolean enabled) {
            t = enabled;
            return this;
        }

        /** Frame rate statistics are logged. */
        public b d(boolean enabled) {
            g = enabled;
            return this;
        }

        /** The layout follows the device's orientation. */
        public b e(boolean enabled) {
            u = enabled;
            return this;
        }

        public MTCamera a() {
            // Each call builds a new camera, and all of them share this builder's feature list.
            StateCamera stateCamera = new StateCamera(new CameraController2(d.getContext2()));
            CameraImpl camera = new CameraImpl(stateCamera, this);
            camera.setFeatureDispatcher(new CameraFeatureDispatcher(camera, features));
            return camera;
        }
    }

    /** For a camera on a SurfaceHolder: a SurfaceView at the back of the camera layout is its preview surface. */
    private static class SurfaceViewFeature extends CameraFeature implements SurfaceHolder.Callback {
        @Override
        public void onCreate(@NonNull CameraContainer container, @NonNull MTCameraLayout cameraLayout, Bundle savedInstanceState) {
            super.onCreate(container, cameraLayout, savedInstanceState);
            SurfaceView view = new SurfaceView(cameraLayout.getContext());
            view.getHolder().addCallback(this);
            // Index 0 puts the SurfaceView behind the layout's other children, so overlays draw
            // above the preview.
            cameraLayout.addView(view, 0);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The holder goes to the camera as it comes and goes; size changes need nothing here.
            getCamera().a(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            getCamera().b(holder);
        }
    }

    /** Camera events: opened a, ratio changed b, preview started d, camera switched h. */
    public static class g {
        public void a(@NonNull MTCamera camera, @NonNull d cameraInfo) {
        }

        public void b(@NonNull AspectRatio ratio) {
        }

        public void d(@NonNull MTCamera camera, @NonNull d cameraInfo) {
        }

        public void h(@NonNull MTCamera camera, @NonNull d cameraInfo) {
        }
    }

    /** Security programs that block the camera a(programs); a denial by an unknown one a(). */
    public static class f {
        public void a(@NonNull List<SecurityProgram> programs) {
        }

        public void a() {
        }
    }

    /** Gestures on the preview: a single tap, a fling from left to right a, from right to left b. */
    public static class i {
        public void a(MotionEvent down, MotionEvent up, boolean inDisplayArea) {
        }

        public boolean a(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
            return false;
        }

        public boolean b(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
            return false;
        }
    }

    /** The preview started a; a picture was taken. */
    public static class l {
        public void a(@NonNull MTCamera camera, @NonNull d cameraInfo) {
        }

        public void a(@NonNull MTCamera camera, @NonNull d cameraInfo, @NonNull m picture) {
        }
    }

    /** A preview frame's data. */
    public static class j {
        public void a(@NonNull MTCamera camera, @NonNull d cameraInfo, byte[] data) {
        }
    }

    /** A size: width b, height c. */
    public static class q {
        public final int b;
        public final int c;

        public q(int width, int height) {
            b = width;
            c = height;
        }

        @Override
        public boolean equals(Object o) {
            // instanceof, not the exact class, is checked, so a p and an n of the same size are
            // equal.
            return o instanceof q && ((q) o).b == b && ((q) o).c == c;
        }

        @Override
        public int hashCode() {
            // 1920 by 1080 hashes to 1920 * 31 + 1080 = 60600 and prints as "1920x1080".
            return b * 31 + c;
        }

        @Override
        public String toString() {
            return b + "x" + c;
        }
    }

    /** A preview size. */
    public static class p extends q {
        /**
         * p and n add nothing to q; they keep preview and picture sizes apart by type.
         */
        public p(int width, int height) {
            super(width, height);
        }
    }

    /** A picture size. */
    public static class n extends q {
        public n(int width, int height) {
            super(width, height);
        }
    }

    /** The opened camera. */
    public interface d {
        /** Camera id. */
        String a();

        /** Orientation of the sensor image, degrees. */
        int b();

        Facing c();

        /** Flash supported. */
        boolean d();

        /** Zoom supported. */
        boolean e();

        /** Maximum zoom level. */
        int f();

        /** Supported preview sizes. */
        List<p> g();

        /** Supported picture sizes. */
        List<n> h();

        /** Current flash mode. */
        FlashMode i();

        /** Current focus mode. */
        FocusMode j();

        /** Current preview size. */
        p k();

        /** Current picture size. */
        n l();

        /** JPEG rotation. */
        int m();

        /** Zoom level. */
        int n();

        /** Sensor orientation. */
        int o();

        /** Current ratio. */
        AspectRatio p();

        /** Display rotation. */
        int q();

        /** Video stabilization supported. */
        boolean r();
    }

    /**
     * A taken picture: JPEG bytes a, ratio b, display rect c, exif orientation d, orientation read
     * from the bytes e, rotation f, device orientation at capture g, mirrored h.
     */
    public static class m {
        public byte[] a;
        public AspectRatio b;
        public RectF c;
        public int d;
        public int e;
        public int f;
        public int g;
        public boolean h;
    }

    /** The host's onCreate. */
    public abstract void a(Bundle savedInstanceState);

    /** The host's view is created. */
    public abstract void a(View view, Bundle savedInstanceState);

    /** The host's onSaveInstanceState. */
    public abstract void b(Bundle outState);

    /** The host's onRequestPermissionsResult. */
    public abstract void a(int requestCode, String[] permissions, int[] grantResults);

    /** The preview surface is available. */
    public abstract void a(SurfaceTexture surfaceTexture);

    /** The preview surface is destroyed. */
    public abstract void b(SurfaceTexture surfaceTexture);

    /** The preview surface is created. */
    public abstract void a(SurfaceHolder surfaceHolder);

    /** The preview surface is destroyed. */
    public abstract void b(SurfaceHolder surfaceHolder);

    /** The host's onStart, onResume, onPause, onStop and onDestroy. */
    public abstract void c();

    public abstract void d();

    public abstract void e();

    public abstract void f();

    public abstract void g();

    /** The camera thread's handler. */
    public abstract Handler a();

    /** Sets the focus and metering areas. */
    public abstract void a(List<Area> focusAreas, List<Area> meteringAreas);

    /** Takes a picture, mirrored or not. */
    public abstract void a(boolean mirror);

    public abstract boolean a(int zoom);

    public abstract boolean a(FlashMode flashMode);

    public abstract boolean a(FocusMode focusMode);

    /** Turns face detection on or off. */
    public abstract void b(boolean enable);

    /** Busy: a capture, ratio change or switch is under way. */
    public abstract boolean b();

    /** Switches to the other camera. */
    public abstract boolean h();

    /** The preview is running. */
    public abstract boolean i();

    /** The front camera is open. */
    public abstract boolean j();

    /** A camera is open. */
    public abstract boolean k();

    /** Turns preview frames on; n turns them off when nothing needs them. */
    public abstract void m();

    public abstract void n();

    /** The picture is taken. */
    public abstract void q();

    public abstract void r();

    public abstract void s();

    public abstract void t();

    public abstract void u();

    /** A picture was refused in the current state. */
    protected void p() {
    }

    public abstract void onCameraInit();

    public abstract void onCameraResume();

    public abstract void onCameraPause();

    public abstract void onCameraStop();

    public abstract void onCameraRelease();

    /** Turns the first-frame handling on or off. */
    public abstract void c(boolean enable);

    /** Handles the first preview frame, once per preview. */
    public abstract void l();

    public abstract boolean isFocusModeSupported(FocusMode focusMode);

    /** Closes the camera and opens it again, as the host's stop and start do. */
    public void reopenCamera() {
        // f is the host's stop and c its start, so this runs stop then start, without pause or
        // resume.
        f();
        c();
    }

    /**
     * A security app installed on the device that can block the camera.
     */
    public static class SecurityProgram {
        private final String name;
        private final String packageName;

        public SecurityProgram(String name, String packageName) {
            this.name = name;
            this.packageName = packageName;
        }

        public String getName() {
            return name;
        }

        /**
         * Opens the app, so the user can allow the camera there; does nothing when it is gone.
         */
        public void launch(Context context) {
            // getLaunchIntentForPackage gives null for a package not installed or with no launcher
            // entry.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                context.startActivity(intent);
            }
        }
    }
}
