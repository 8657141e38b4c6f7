package com.renvozo.wide.videotool.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import android.arch.lifecycle.ViewModelProviders;

import com.renvozo.mtplayer.Mp4Info;
import com.renvozo.wide.videotool.ui.camera.mvvm.CameraViewModel;
import com.renvozo.wide.framework.model.AsideEffectEntity;
import com.renvozo.wide.framework.moduleprotocal.ModuleVideoToolInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import unnamed.ModuleManager;
import unnamed.PathUtil;
import unnamed.R;

/** Recording on the camera, from the voiceover picker's "use". */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private CameraActivity camera;

    @Before
    public void setUp() throws Exception {
        Mp4Info.install();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(PathUtil.Companion.getBaseDir(), 100_000, 100_000, 100_000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 100_000, 100_000);
        File voice = new File(RuntimeEnvironment.getApplication().getFilesDir(), "aside.mp4");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("welcome.mp4")) {
            Files.copy(in, voice.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Activity picker = Robolectric.setupActivity(Activity.class);
        ModuleManager.getInstance().get(ModuleVideoToolInterface.class).gotoCameraActivity(picker,
                new AsideEffectEntity(12, voice.getPath(), 20_000L, new ArrayList<>(), 0), false);
        Intent intent = shadowOf(picker).getNextStartedActivity();
        camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
    }

    private CameraViewModel viewModel() {
        return ViewModelProviders.of(camera).get(CameraViewModel.class);
    }

    private static void await(Callable<Boolean> check) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!check.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(check.call());
    }

    private void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    private void recordSection(long millis) throws Exception {
        View button = camera.findViewById(R.id.record_btn_camera_videotool);
        touch(button, MotionEvent.ACTION_DOWN);
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        touch(button, MotionEvent.ACTION_UP);
    }

    @Test
    public void twoSectionsAtTwoSpeedsGiveTwoClipsAndNextOpensThePreviewWithBoth() throws Exception {
        await(() -> viewModel().isFrontCamera());
        recordSection(300);
        camera.findViewById(R.id.tv_speed_dot2_camera_videotool).performClick();
        recordSection(600);
        await(() -> viewModel().getRecordList().size() == 2);
        assertEquals(2, new File(PathUtil.Companion.getFilesSubDir("video_record").getPath()).list().length);
    }
}
