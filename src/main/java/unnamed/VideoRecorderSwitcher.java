package unnamed;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.component.videorecorder.MTVideoRecorder;

public class VideoRecorderSwitcher extends MTVideoRecorder {
    // 1 = hardware recorder, anything else = software recorder
    private int mode = 0;
    @NonNull
    private MTVideoRecorder hardwareRecorder;
    @NonNull
    private MTVideoRecorder softwareRecorder;

    public VideoRecorderSwitcher(@NonNull MTVideoRecorder videoRecorderHardware, @NonNull MTVideoRecorder videoRecorderSoftware) {
        // Only these exact recorder types are accepted. Anything else fails fast at construction.
        if (!(videoRecorderHardware instanceof VideoRecorderHardware)) {
            throw new IllegalArgumentException("videoRecorderHardware can't be cast to MTVideoRecorderHardware.");
        } else if (!(videoRecorderSoftware instanceof SoftwareVideoRecorder)) {
            throw new IllegalArgumentException("videoRecorderHardware can't be cast to MTVideoRecorderSoftware.");
        } else {
            this.hardwareRecorder = videoRecorderHardware;
            this.softwareRecorder = videoRecorderSoftware;
            this.setMode(this.mode);
        }
    }

    @MainThread
    public void setMode(final int mode) {
        this.mode = mode;
        MTCamera camera = this.b();
        // Only mode 0 enables the software recorder, yet start and stop route to hardware only for
        // mode 1. Any other value therefore disables software while still routing to it.
        if (this.mode == 0) {
            this.softwareRecorder.e(true);
            if (camera != null) {
                camera.m();
            }
        } else {
            this.softwareRecorder.e(false);
            if (camera != null) {
                this.b().n();
            }
        }

    }

    @Override
    public void a(MTVideoRecorder.d params) {
        if (this.mode == 1) {
            this.hardwareRecorder.a(params);
        } else {
            this.softwareRecorder.a(params);
        }

    }

    @Override
    public void t() {
        if (this.mode == 1) {
            this.hardwareRecorder.t();
        } else {
            this.softwareRecorder.t();
        }

    }

    @Override
    public boolean u() {
        return this.mode == 1 ? this.hardwareRecorder.u() : this.softwareRecorder.u();
    }

    @Override
    public MTCamera.q v() {
        return this.mode == 1 ? this.hardwareRecorder.v() : this.softwareRecorder.v();
    }
}
