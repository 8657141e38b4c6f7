/*
 * Forwards start, stop, recording status and video size to one of two recorders, chosen by an
 * integer mode read on each call. The constructor accepts only the concrete hardware and software
 * recorder types and applies mode 0. setMode also toggles the software recorder's recording flag
 * and calls one of two camera methods, so it runs on the main thread.
 */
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

    /**
     * The constructor throws IllegalArgumentException for a wrong concrete type. Its setMode(0)
     * call skips the camera step whenever getCamera() returns null at that point.
     */
    public VideoRecorderSwitcher(@NonNull MTVideoRecorder videoRecorderHardware, @NonNull MTVideoRecorder videoRecorderSoftware) {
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
        MTCamera camera = this.getCamera();
        if (this.mode == 0) {
            this.softwareRecorder.setRecording(true);
            if (camera != null) {
                camera.m();
            }
        } else {
            this.softwareRecorder.setRecording(false);
            if (camera != null) {
                this.getCamera().n();
            }
        }

    }

    @Override
    public void startRecord(MTVideoRecorder.RecordParams params) {
        if (this.mode == 1) {
            this.hardwareRecorder.startRecord(params);
        } else {
            this.softwareRecorder.startRecord(params);
        }

    }

    @Override
    public void stopRecord() {
        if (this.mode == 1) {
            this.hardwareRecorder.stopRecord();
        } else {
            this.softwareRecorder.stopRecord();
        }

    }

    @Override
    public boolean isRecording() {
        return this.mode == 1 ? this.hardwareRecorder.isRecording() : this.softwareRecorder.isRecording();
    }

    @Override
    public MTCamera.q getVideoSize() {
        return this.mode == 1 ? this.hardwareRecorder.getVideoSize() : this.softwareRecorder.getVideoSize();
    }
}
