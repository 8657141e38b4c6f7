/*
 * Abstract fragment that owns an MTCamera and ties it to the fragment's lifecycle. onCreate builds
 * the camera with listeners, AccountCameraConfig and a focus manager, and each later lifecycle
 * callback, the saved state and permission results are forwarded to it. The open listener records
 * cameraInfo and sets previewing, which together gate takePicture and toggleTorch. Camera events
 * reach the host activity through CameraCallback, which onAttach requires, and captured photos go
 * to the subclass through onPhotoTaken.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.component.focusmanager.MTCameraFocusManager;

import java.util.List;

/**
 * 相机预览界面
 */
public abstract class BaseCameraFragment extends BaseFragment {
    /**
     * Tag for the debug log lines written by the touch listener.
     */
    public static final String TAG = "aca";

    /**
     * The attaching context must implement this; onDetach drops the reference, so every call to it
     * is guarded by a null check.
     */
    public interface CameraCallback {
        void onCameraOpened(@NonNull MTCamera.d cameraInfo);

        void onProgramsLoaded(List<MTCamera.SecurityProgram> programs);

        void onPreviewStarted();

        void onPreviewStopped();

        void onCameraClosed();
    }

    private MTCamera camera;
    private MTCamera.d cameraInfo;
    /**
     * Set to true only by the open listener; nothing in this class sets it back to false, so after
     * the first open it stays true.
     */
    private boolean previewing = false;
    private CameraCallback listener;

    /**
     * a runs when the camera opens and stores the info that toggleTorch and getCameraInfo read; b
     * reports closing to the host.
     */
    private MTCamera.g openListener = new MTCamera.g() {
        @Override
        public void a(@NonNull MTCamera camera, @NonNull MTCamera.d info) {
            cameraInfo = info;

            previewing = true;
            if (listener != null) {
                listener.onCameraOpened(info);
            }
        }

        protected void b(@NonNull MTCamera camera, @NonNull MTCamera.d info) {
            if (listener != null) {
                listener.onCameraClosed();
            }
        }
    };
    private OrientationDetector.OrientationListener statusListener = new OrientationDetector.OrientationListener() {
        @Override
        public void a() {

        }

        @Override
        public void a(int status) {
        }

        @Override
        public void b() {

        }
    };
    /**
     * The two-argument a reports preview start, b reports preview stop, and the three-argument a
     * hands each captured photo to the subclass.
     */
    private MTCamera.l pictureListener = new MTCamera.l() {
        @Override
        public void a(@NonNull MTCamera camera, @NonNull MTCamera.d cameraInfo) {
            if (listener != null) {
                listener.onPreviewStarted();
            }
        }

        @Override
        public void a(@NonNull MTCamera camera, @NonNull MTCamera.d cameraInfo, @NonNull MTCamera.m photoData) {
            onPhotoTaken(cameraInfo, photoData);
        }

        protected void b(@NonNull MTCamera camera, @NonNull MTCamera.d cameraInfo) {
            if (listener != null) {
                listener.onPreviewStopped();
            }
        }
    };
    private MTCamera.j dataListener = new MTCamera.j() {
        @Override
        public void a(@NonNull MTCamera camera, @NonNull MTCamera.d cameraInfo, byte[] recordData) {
        }
    };
    /**
     * Each handler only logs, and the boolean ones all return false.
     */
    private MTCamera.i touchListener = new MTCamera.i() {
        public boolean a(MotionEvent e) {
            LogUtil.debug(TAG, "onMajorFingerDown");
            return false;
        }

        protected boolean b(MotionEvent e) {
            LogUtil.debug(TAG, "onMajorFingerUp");
            return false;
        }

        public boolean a(MotionEvent e1, MotionEvent e2) {
            LogUtil.debug(TAG, "onTap");
            return false;
        }

        public boolean c(MotionEvent e) {
            LogUtil.debug(TAG, "onDown");
            return false;
        }

        @Override
        public void a(MotionEvent e1, MotionEvent e2, boolean touchDisplayArea) {
            LogUtil.debug(TAG, "onSingleTap: inDisplayArea=" + touchDisplayArea);
        }

        @Override
        public boolean a(MotionEvent e1, MotionEvent e2, float vx, float vy) {
            LogUtil.debug(TAG, "onFlingFromLeftToRight");
            return false;
        }

        @Override
        public boolean b(MotionEvent e1, MotionEvent e2, float vx, float vy) {
            LogUtil.debug(TAG, "onFlingFromRightToLeft");
            return false;
        }
    };
    /**
     * Both callbacks send null to the host, so the loaded program list itself is never passed on.
     */
    private MTCamera.f programListener = new MTCamera.f() {
        @Override
        public void a(@NonNull List<MTCamera.SecurityProgram> list) {
            if (listener != null) {
                listener.onProgramsLoaded(null);
            }
        }

        @Override
        public void a() {
            if (listener != null) {
                listener.onProgramsLoaded(null);
            }
        }
    };

    abstract void onPhotoTaken(@NonNull MTCamera.d cameraInfo, @NonNull MTCamera.m photoData);

    /**
     * Builds the camera bound to this fragment, a SurfaceHolder preview and the
     * account_camera_layout container, registering the listeners, the config and the focus manager
     * before builder.a() creates it.
     */
    private MTCamera createCamera() {
        MTCamera.b builder = new MTCamera.b(this, SurfaceHolder.class, R.id.account_camera_layout);
        builder.a(openListener);
        builder.a(pictureListener);

        builder.a(dataListener);
        builder.a(touchListener);
        builder.a(programListener);
        builder.a(new AccountCameraConfig());
        builder.d(true);
        builder.a(new ImageCaptureManagerFactory());

        // The focus indicator is 80 dp square, converted to pixels for the screen; preview
        // focusing only focuses, while a touch focuses and meters.
        int focusSize = DeviceUtils.dpToPx(80.0F);
        MTCameraFocusManager manager = new MTCameraFocusManager.FocusManagerBuilder(focusSize, focusSize)
                .setFocusViewId(R.id.account_camera_focus_view)
                .setPreviewFocus(MTCameraFocusManager.Action.FOCUS_ONLY, false)
                .setTouchFocus(MTCameraFocusManager.Action.FOCUS_AND_METERING, true)
                .build();
        builder.a(manager);

        return builder.a();

    }

    /**
     * Ignored while camera.b() is true. Before the camera has opened, the host gets
     * onProgramsLoaded(null) instead of a capture; otherwise the photo arrives later through
     * pictureListener and onPhotoTaken.
     */
    public void takePicture(boolean isManual) {
        if (camera.b()) {
            return;
        }
        if (!previewing) {
            if (listener != null) {
                listener.onProgramsLoaded(null);
            }
            return;
        }
        camera.a(isManual);
    }

    public MTCamera.d getCameraInfo() {
        return cameraInfo;
    }

    private void turnOnTorch() {
        camera.a(MTCamera.FlashMode.TORCH);
    }

    private void turnOffTorch() {
        camera.a(MTCamera.FlashMode.OFF);
    }

    /**
     * Acts only when camera info exists, d() is true and the camera has opened; it compares the
     * current mode from i() with TORCH and returns the new torch state, or false when nothing
     * changed.
     */
    public boolean toggleTorch() {
        if (cameraInfo != null && cameraInfo.d() && previewing) {
            MTCamera.FlashMode flashMode = cameraInfo.i();
            if (MTCamera.FlashMode.TORCH.equals(flashMode)) {
                turnOffTorch();
                return false;
            } else {
                turnOnTorch();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later lifecycle callback forwards to the camera, so it is built here first and
        // given the saved state.
        camera = createCamera();
        camera.a(savedInstanceState);


        // The permission is requested only when it is denied and the device runs API 23 or later,
        // with request code 1.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED
                && Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.accountsdk_camera_fragment, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The camera is bound to the inflated view only after super has run.
        camera.a(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart through onDestroy each call super first and then the matching camera method, so
        // the camera follows the fragment's lifecycle.
        camera.c();
    }

    @Override
    public void onResume() {
        super.onResume();
        camera.d();
    }

    @Override
    public void onPause() {
        super.onPause();
        camera.e();
    }

    @Override
    public void onStop() {
        super.onStop();
        camera.f();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        camera.g();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        camera.b(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied first result is reported to the host as onProgramsLoaded(null); the result is
        // still passed to the camera in every case.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            if (listener != null) {
                listener.onProgramsLoaded(null);
            }
        }
        camera.a(requestCode, permissions, grantResults);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that does not implement CameraCallback makes attaching fail with a
        // RuntimeException.
        if (context instanceof CameraCallback) {
            listener = (CameraCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so camera events after detaching are dropped by the null checks.
        listener = null;
    }

}
