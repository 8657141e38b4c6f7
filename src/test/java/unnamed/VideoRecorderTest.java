package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Looper;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;
import com.renvozo.library.camera.component.videorecorder.MTAudioProcessor;
import com.renvozo.library.camera.component.videorecorder.MTVideoRecorder;
import com.renvozo.mtplayer.Mp4Info;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoRecorderTest {
    @Test
    public void recordingAtDoubleSpeedStopsAtTheMaximumWithItsClip() throws Exception {
        // An earlier test's camera may still hold the one-camera-at-a-time condition.
        ((ConditionVariable) ReflectionHelpers.getStaticField(CameraController2.class, "cameraClosed")).open();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MTCameraLayout layout = new MTCameraLayout(activity, Robolectric.buildAttributeSet().build());
        layout.setId(1);
        activity.setContentView(layout);
        final List<String> events = new ArrayList<>();
        MTVideoRecorder.RecordListenerAdapter callback = new MTVideoRecorder.RecordListenerAdapter() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onProgress(long outputDuration) {
                events.add(String.valueOf(outputDuration));
            }

            @Override
            public void onError(MTVideoRecorder.ErrorCode errorCode) {
                events.add("error " + errorCode);
            }

            @Override
            public void onStop(String outputPath, boolean isMax) {
                events.add("stop " + new File(outputPath).getName() + " " + isMax);
            }
        };
        MTCameraPreviewManager preview = new MTCameraPreviewManager.Builder().build();
        MTAudioProcessor audio = new MTAudioProcessor.AudioProcessorBuilder().build();
        MTVideoRecorder hardware = new MTVideoRecorder.RecorderBuilder().setCallback(callback).setRecorderType(1).build();
        MTVideoRecorder software = new MTVideoRecorder.RecorderBuilder().setCallback(callback).build();
        VideoRecorderSwitcher recorder = new VideoRecorderSwitcher(hardware, software);
        MTCamera camera = new MTCamera.b(activity, SurfaceTexture.class, 1)
                .a(preview).a(hardware).a(software).a(recorder).a(audio).a();
        camera.a((Bundle) null);
        camera.a(new SurfaceTexture(false));
        for (int i = 0; i < 100 && !camera.i(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        recorder.setMode(1);
        recorder.startRecord(new MTVideoRecorder.RecordParams(activity.getFilesDir().getPath())
                .setVideoName("a.mp4").setRecordAudio(false).setRecordSpeed(2f).setMaxDuration(1000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));

        assertEquals("start", events.get(0));
        assertEquals("[950, stop a.mp4 true]", events.subList(events.size() - 2, events.size()).toString());
        assertEquals(1000, Mp4Info.read(new File(activity.getFilesDir(), "a.mp4").getPath()).durationMs);
        camera.f();
        camera.g();
    }
}
